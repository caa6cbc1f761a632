/*
 * Shared settings of the integer, big integer, amount and quantity configs; the amount config is
 * in turn the base of the price config.
 */
package kd.ssc.task.business.workbill.fieldcfg;

import java.math.BigDecimal;

/**
 * Decimal field config, the base of the number configs.
 */
public class DecimalFieldCfg extends FieldApCfg {

	/**
	 * Precision and scale default to 0 and are not checked against each other here.
	 */
	private int precision;
	private int scale;
	private boolean zeroShow;
	/**
	 * Stays null unless set, unlike the primitive fields, which always save a value.
	 */
	private BigDecimal defValue;
	private String dataScope;
	private boolean noDisplayScaleZero;
	private boolean enableNull;

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setZeroShow(boolean zeroShow) {
		this.zeroShow = zeroShow;
	}

	public void setDefValue(BigDecimal defValue) {
		this.defValue = defValue;
	}

	public void setDataScope(String dataScope) {
		this.dataScope = dataScope;
	}

	public void setNoDisplayScaleZero(boolean noDisplayScaleZero) {
		this.noDisplayScaleZero = noDisplayScaleZero;
	}

	public void setEnableNull(boolean enableNull) {
		this.enableNull = enableNull;
	}
}
