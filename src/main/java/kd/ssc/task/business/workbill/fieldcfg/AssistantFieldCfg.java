package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Assistant data field config. It refers to its parent field by that field's id.
 */
public class AssistantFieldCfg extends BasedataFieldCfg {

	private String asstTypeId;
	private String asstParentId;
	private String asstTypeNumber;

	public void setAsstTypeId(String asstTypeId) {
		this.asstTypeId = asstTypeId;
	}

	public void setAsstParentId(String asstParentId) {
		this.asstParentId = asstParentId;
	}

	public void setAsstTypeNumber(String asstTypeNumber) {
		this.asstTypeNumber = asstTypeNumber;
	}
}
