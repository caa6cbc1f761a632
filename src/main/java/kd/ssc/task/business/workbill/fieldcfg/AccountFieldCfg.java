package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Account field config. It refers to a period field and an account table field by their ids.
 */
public class AccountFieldCfg extends BasedataFieldCfg {

	private boolean displayFullName;
	private boolean multiVersion;
	private String refPeriodFieldId;
	private String refAcctTableFieldId;

	public void setDisplayFullName(boolean displayFullName) {
		this.displayFullName = displayFullName;
	}

	public void setMultiVersion(boolean multiVersion) {
		this.multiVersion = multiVersion;
	}

	public void setRefPeriodFieldId(String refPeriodFieldId) {
		this.refPeriodFieldId = refPeriodFieldId;
	}

	public void setRefAcctTableFieldId(String refAcctTableFieldId) {
		this.refAcctTableFieldId = refAcctTableFieldId;
	}
}
