package kd.ssc.task.business.workbill.fieldcfg;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.commonfield.ComboItem;

/**
 * Combo field config, the base of the multi-select combo and bill status configs. Items keep the
 * order they are added in.
 */
public class ComboFieldCfg extends FieldApCfg {

	private List<ComboItem> items = new ArrayList<>();
	private String defValue;
	private boolean comboValueCheck;

	public void addItems(ComboItem item) {
		this.items.add(item);
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

	public void setComboValueCheck(boolean comboValueCheck) {
		this.comboValueCheck = comboValueCheck;
	}
}
