package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Integer field config.
 */
public class IntegerFieldCfg extends DecimalFieldCfg {
}
