package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Unit field config. It refers to a materiel field by that field's id.
 */
public class UnitFieldCfg extends BasedataFieldCfg {

	private String materielFieldId;
	private boolean followUnitToChange;

	public void setMaterielFieldId(String materielFieldId) {
		this.materielFieldId = materielFieldId;
	}

	public void setFollowUnitToChange(boolean followUnitToChange) {
		this.followUnitToChange = followUnitToChange;
	}
}
