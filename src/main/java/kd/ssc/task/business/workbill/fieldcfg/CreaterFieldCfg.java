package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Creator field config.
 */
public class CreaterFieldCfg extends UserFieldCfg {
}
