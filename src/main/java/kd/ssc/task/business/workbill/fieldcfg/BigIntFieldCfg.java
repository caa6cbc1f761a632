package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Big integer field config.
 */
public class BigIntFieldCfg extends DecimalFieldCfg {
}
