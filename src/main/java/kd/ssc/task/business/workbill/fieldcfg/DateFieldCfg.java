package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Date field config.
 */
public class DateFieldCfg extends DateTimeFieldCfg {
}
