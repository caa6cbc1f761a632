package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Create date field config.
 */
public class CreateDateFieldCfg extends DateTimeFieldCfg {
}
