/*
 * Holds the settings shared by the base-data field configs, such as the customer, currency, org
 * and user configs. None of these fields has a getter: the builder reads the private fields by
 * name into the settings map, so renaming a field changes the key it is saved under.
 */
package kd.ssc.task.business.workbill.fieldcfg;

import java.util.List;

import kd.bos.entity.property.RefProp;

/**
 * Base data field config, the base of every base-data-backed config.
 */
public class BasedataFieldCfg extends FieldApCfg {

	private String baseEntityId;
	private String displayProp;
	private String numberProp;
	private String editSearchProp;
	/**
	 * Primitive settings left unset are still saved, as 0 or false, rather than left out.
	 */
	private int displayStyle;
	private boolean showUsed;
	private boolean viewDetails;
	/**
	 * Only the list reference is stored, so changes made to the list before building still show up
	 * in the saved settings.
	 */
	private List<RefProp> refProps;
	private boolean openFuzzyQuery;
	private boolean showFrequent;
	private int baseDataEditStyle;
	private boolean quickAddNew;

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	public void setNumberProp(String numberProp) {
		this.numberProp = numberProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	public void setDisplayStyle(int displayStyle) {
		this.displayStyle = displayStyle;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	public void setViewDetails(boolean viewDetails) {
		this.viewDetails = viewDetails;
	}

	public void setRefProps(List<RefProp> refProps) {
		this.refProps = refProps;
	}

	public void setOpenFuzzyQuery(boolean openFuzzyQuery) {
		this.openFuzzyQuery = openFuzzyQuery;
	}

	public void setShowFrequent(boolean showFrequent) {
		this.showFrequent = showFrequent;
	}

	public void setBaseDataEditStyle(int baseDataEditStyle) {
		this.baseDataEditStyle = baseDataEditStyle;
	}

	public void setQuickAddNew(boolean quickAddNew) {
		this.quickAddNew = quickAddNew;
	}
}
