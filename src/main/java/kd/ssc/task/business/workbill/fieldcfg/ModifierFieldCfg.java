package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Modifier field config.
 */
public class ModifierFieldCfg extends UserFieldCfg {
}
