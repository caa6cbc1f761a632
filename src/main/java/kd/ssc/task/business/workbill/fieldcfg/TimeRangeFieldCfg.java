/*
 * Holds time range settings. It reuses the date range config's field names, so both configs save
 * their start and end keys under the same settings names.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Time range field config. Its start and end fields have default keys until set.
 */
public class TimeRangeFieldCfg extends FieldApCfg {

	/**
	 * The defaults starttime and endtime hold until a setter runs.
	 */
	private String startDateFieldKey = "starttime";
	private String startDateFieldName;
	private String endDateFieldKey = "endtime";
	private String endDateFieldName;

	public void setStartDateFieldKey(String startDateFieldKey) {
		this.startDateFieldKey = startDateFieldKey;
	}

	public void setStartDateFieldName(String startDateFieldName) {
		this.startDateFieldName = startDateFieldName;
	}

	public void setEndDateFieldKey(String endDateFieldKey) {
		this.endDateFieldKey = endDateFieldKey;
	}

	public void setEndDateFieldName(String endDateFieldName) {
		this.endDateFieldName = endDateFieldName;
	}
}
