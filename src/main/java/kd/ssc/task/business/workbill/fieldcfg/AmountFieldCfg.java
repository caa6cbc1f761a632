package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Amount field config. It refers to a currency field by that field's id.
 */
public class AmountFieldCfg extends DecimalFieldCfg {

	private String currencyFieldId;
	private int amountPrecisionType;

	public void setCurrencyFieldId(String currencyFieldId) {
		this.currencyFieldId = currencyFieldId;
	}

	public void setAmountPrecisionType(int amountPrecisionType) {
		this.amountPrecisionType = amountPrecisionType;
	}
}
