package kd.ssc.task.business.workbill.fieldcfg;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;

/**
 * Base of the field configs. The id is generated when the config is built, so a reference to a
 * non-preset field resolves to it; a preset field replaces it with its stored id.
 */
public class FieldApCfg {

	private String id = DB.genStringIds("", 1)[0];
	private String key;
	private LocaleString name;
	private int index;
	private boolean hidden;
	private boolean mustInput;
	private boolean preset;
	private boolean fireUpdEvt;
	private String lock;
	private String visible;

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

	public void setName(LocaleString name) {
		this.name = name;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	public void setPreset(boolean preset) {
		this.preset = preset;
	}

	public void setFireUpdEvt(boolean fireUpdEvt) {
		this.fireUpdEvt = fireUpdEvt;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}
}
