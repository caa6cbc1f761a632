/*
 * Holds one parsed Excel row that describes a field: where it came from, its number, name, type
 * and property, and the panel it belongs to. It only stores values through getters and setters,
 * with no parsing or checks. The visible and required flags are kept as raw strings, so any
 * meaning given to their text is decided by the code that reads them. The class is Serializable
 * and toString lists every field, which makes a row readable in logs.
 */
package kd.ssc.task.business.workbill.excel;

import java.io.Serializable;

public class WorkBillExcelInfo implements Serializable
{
	/**
	 * A fixed version number lets serialized rows be read back as long as the fields still match.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * This is the only int field, so it defaults to 0 until set, while the String fields default
	 * to null.
	 */
	private int rowNum;					//Excel行号
	
	private String fieldNumber;			//字段编码
	
	private String fieldName;			//字段名称
	
	private String fieldType;			//字段类型
	
	private String isVisible;			//是否可见
	
	private String isMust;				//是否必填
	
	private String panelType;        //面板类型
	
	private String panelNumber;        //所在面板编码
	
	private String panelName;        //所在面板名称

	private String fieldProperty;    //字段属性

	public String getFieldNumber() {
		return fieldNumber;
	}

	public void setFieldNumber(String fieldNumber) {
		this.fieldNumber = fieldNumber;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}

	public String getPanelType() {
		return panelType;
	}

	public void setPanelType(String panelType) {
		this.panelType = panelType;
	}

	public String getPanelNumber() {
		return panelNumber;
	}

	public void setPanelNumber(String panelNumber) {
		this.panelNumber = panelNumber;
	}

	public String getPanelName() {
		return panelName;
	}

	public void setPanelName(String panelName) {
		this.panelName = panelName;
	}

	public String getIsVisible() {
		return isVisible;
	}

	public void setIsVisible(String isVisible) {
		this.isVisible = isVisible;
	}

	public String getIsMust() {
		return isMust;
	}

	public void setIsMust(String isMust) {
		this.isMust = isMust;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public String getFieldProperty() {
		return fieldProperty;
	}

	public void setFieldProperty(String fieldProperty) {
		this.fieldProperty = fieldProperty;
	}

	@Override
	public String toString() {
		// Each String value is shown inside single quotes, so a null prints as 'null' and an empty
		// value prints as ''.
		return "WorkBillExcelInfo{" +
				"rowNum=" + rowNum +
				", fieldNumber='" + fieldNumber + '\'' +
				", fieldName='" + fieldName + '\'' +
				", fieldType='" + fieldType + '\'' +
				", isVisible='" + isVisible + '\'' +
				", isMust='" + isMust + '\'' +
				", panelType='" + panelType + '\'' +
				", panelNumber='" + panelNumber + '\'' +
				", panelName='" + panelName + '\'' +
				", fieldProperty='" + fieldProperty + '\'' +
				'}';
	}
}
