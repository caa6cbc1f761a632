package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Customer field config.
 */
public class CustomerFieldCfg extends BasedataFieldCfg {
}
