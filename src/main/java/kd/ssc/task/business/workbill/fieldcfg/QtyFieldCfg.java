package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Quantity field config. It refers to a unit field by that field's id.
 */
public class QtyFieldCfg extends DecimalFieldCfg {

	private String unitFieldId;

	public void setUnitFieldId(String unitFieldId) {
		this.unitFieldId = unitFieldId;
	}
}
