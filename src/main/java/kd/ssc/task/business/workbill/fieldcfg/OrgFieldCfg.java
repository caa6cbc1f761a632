/*
 * A base-data config that adds f7Style and orgFuncs, saved in the settings under those field
 * names.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Org field config.
 */
public class OrgFieldCfg extends BasedataFieldCfg {

	private int f7Style;
	private String orgFuncs;

	public void setF7Style(int f7Style) {
		this.f7Style = f7Style;
	}

	public void setOrgFuncs(String orgFuncs) {
		this.orgFuncs = orgFuncs;
	}
}
