package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Large text field config.
 */
public class LargeTextFieldCfg extends TextFieldCfg {
}
