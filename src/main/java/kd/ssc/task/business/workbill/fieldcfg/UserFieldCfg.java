/*
 * Base of the creator and modifier configs; adds f7Style.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * User field config.
 */
public class UserFieldCfg extends BasedataFieldCfg {

	private int f7Style;

	public void setF7Style(int f7Style) {
		this.f7Style = f7Style;
	}
}
