/*
 * Base of the date, create date and modify date configs, none of which adds settings of its own.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Date-time field config, the base of the date configs.
 */
public class DateTimeFieldCfg extends FieldApCfg {

	/**
	 * The date limits are plain strings, stored without parsing or checking.
	 */
	private String minDate;
	private String maxDate;
	private String relateOrg;
	private int timeZoneTransType;
	private int regionType;

	public void setMinDate(String minDate) {
		this.minDate = minDate;
	}

	public void setMaxDate(String maxDate) {
		this.maxDate = maxDate;
	}

	public void setRelateOrg(String relateOrg) {
		this.relateOrg = relateOrg;
	}

	public void setTimeZoneTransType(int timeZoneTransType) {
		this.timeZoneTransType = timeZoneTransType;
	}

	public void setRegionType(int regionType) {
		this.regionType = regionType;
	}
}
