package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Bill status field config.
 */
public class BillStatusFieldCfg extends ComboFieldCfg {
}
