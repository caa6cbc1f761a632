/*
 * Adds a show style and a boolean default, saved as 0 and false when unset.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Check box field config.
 */
public class CheckBoxFieldCfg extends FieldApCfg {

	private int showStyle;
	private boolean defValue;

	public void setShowStyle(int showStyle) {
		this.showStyle = showStyle;
	}

	public void setDefValue(boolean defValue) {
		this.defValue = defValue;
	}
}
