/*
 * Holds date range settings. It builds on FieldApCfg directly rather than on the date-time config,
 * and it carries the keys and names of its start and end date fields.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Date range field config. Its start and end fields have default keys until set.
 */
public class DateRangeFieldCfg extends FieldApCfg {

	private String defValue;
	/**
	 * The default keys hold until a setter runs. Passing null replaces a default with null; it
	 * does not restore it.
	 */
	private String startDateFieldKey = "startdate";
	private String startDateFieldName;
	private String endDateFieldKey = "enddate";
	private String endDateFieldName;
	private int regionType;

	public void setDefValue(String defValue) {
		this.defValue = defValue;
	}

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

	public void setRegionType(int regionType) {
		this.regionType = regionType;
	}
}
