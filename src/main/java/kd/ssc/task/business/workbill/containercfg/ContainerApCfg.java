/*
 * Holds one container's settings and its field configs. The builder writes the container as a
 * container row and writes each field as a field row tagged with this container's key.
 */
package kd.ssc.task.business.workbill.containercfg;

import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.ssc.task.business.workbill.fieldcfg.FieldApCfg;

/**
 * Base of the container configs. The id is generated at construction; a preset container
 * replaces it with its fixed id.
 */
public class ContainerApCfg {

	/**
	 * Each instance draws a fresh id from DB.genStringIds, so two configs built for the same
	 * container get different ids unless setId is called.
	 */
	private String id = DB.genStringIds("", 1)[0];
	private String key;
	private LocaleString name;
	private int index;
	private boolean hidden;
	private List<FieldApCfg> fieldCfgLi;
	/**
	 * The builder iterates both field lists with no null check. A key listed here is removed from
	 * every field row that has it, not only from this container's rows.
	 */
	private List<FieldApCfg> delFieldCfgLi;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public List<FieldApCfg> getFieldCfgLi() {
		return fieldCfgLi;
	}

	public void setFieldCfgLi(List<FieldApCfg> fieldCfgLi) {
		this.fieldCfgLi = fieldCfgLi;
	}

	public List<FieldApCfg> getDelFieldCfgLi() {
		return delFieldCfgLi;
	}

	public void setDelFieldCfgLi(List<FieldApCfg> delFieldCfgLi) {
		this.delFieldCfgLi = delFieldCfgLi;
	}
}
