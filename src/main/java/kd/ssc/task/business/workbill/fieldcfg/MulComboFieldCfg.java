/*
 * A combo config that adds only a selected-item style to the inherited items and default.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Multi-select combo field config.
 */
public class MulComboFieldCfg extends ComboFieldCfg {

	private String selectedItemStyle;

	public void setSelectedItemStyle(String selectedItemStyle) {
		this.selectedItemStyle = selectedItemStyle;
	}
}
