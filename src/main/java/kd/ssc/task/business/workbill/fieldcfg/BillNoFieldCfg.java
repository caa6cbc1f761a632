package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Bill number field config.
 */
public class BillNoFieldCfg extends TextFieldCfg {
}
