package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Materiel field config.
 */
public class MaterielFieldCfg extends BasedataFieldCfg {
}
