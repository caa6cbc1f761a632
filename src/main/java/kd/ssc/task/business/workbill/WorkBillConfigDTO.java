/*
 * Carries everything one work bill form is built from: the business app id fixed at construction,
 * the form's id, number and name, its storage route and table, and the containers to write or
 * remove. BillFormModelBuilder reads all of these values in one pass.
 */
package kd.ssc.task.business.workbill;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.ssc.task.business.workbill.containercfg.ContainerApCfg;

/**
 * Config of one work bill's form: its identity, its storage and its containers, with the
 * containers to delete from an existing model.
 */
public class WorkBillConfigDTO {

	/**
	 * Set only by the constructor; there is no setter.
	 */
	private String bizAppId;
	/**
	 * When empty, the builder looks the form up by number instead; if no record exists, it
	 * generates a new id.
	 */
	private String formId;
	private String formNumber;
	private LocaleString formName;
	private String dbRoute;
	private String tableName;
	private List<ContainerApCfg> containerCfgLi;
	/**
	 * The builder loops over both container lists with no null check, so each must be set, even to
	 * an empty list.
	 */
	private List<ContainerApCfg> delContainerCfgLi;

	public WorkBillConfigDTO(String bizAppId) {
		this.bizAppId = bizAppId;
	}

	public String getBizAppId() {
		return bizAppId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public LocaleString getFormName() {
		return formName;
	}

	public void setFormName(LocaleString formName) {
		this.formName = formName;
	}

	public String getDBRoute() {
		return dbRoute;
	}

	public void setDBRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public List<ContainerApCfg> getContainerCfgLi() {
		return containerCfgLi;
	}

	public void setContainerCfgLi(List<ContainerApCfg> containerCfgLi) {
		this.containerCfgLi = containerCfgLi;
	}

	public List<ContainerApCfg> getDelContainerCfgLi() {
		return delContainerCfgLi;
	}

	public void setDelContainerCfgLi(List<ContainerApCfg> delContainerCfgLi) {
		this.delContainerCfgLi = delContainerCfgLi;
	}
}
