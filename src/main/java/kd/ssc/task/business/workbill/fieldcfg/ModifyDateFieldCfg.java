package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Modify date field config.
 */
public class ModifyDateFieldCfg extends DateTimeFieldCfg {
}
