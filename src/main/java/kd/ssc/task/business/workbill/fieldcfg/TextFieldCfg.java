/*
 * Base of the bill number, large text, text area and multi-language text configs. The length
 * limits default to 0 and are not checked against each other.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Text field config, the base of the other text-like configs.
 */
public class TextFieldCfg extends FieldApCfg {

	private String defValue;
	private int minLength;
	private int maxLength;
	private int editStyle;

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setEditStyle(int editStyle) {
		this.editStyle = editStyle;
	}
}
