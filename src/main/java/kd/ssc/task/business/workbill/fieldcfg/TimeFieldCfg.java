package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Time field config. It has only the common settings.
 */
public class TimeFieldCfg extends FieldApCfg {
}
