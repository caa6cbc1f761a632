package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Text area field config.
 */
public class TextAreaFieldCfg extends TextFieldCfg {
}
