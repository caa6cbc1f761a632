package kd.ssc.task.business.workbill.containercfg;

/**
 * Fieldset panel config. The two preset panels are marked preset and keep their fixed ids.
 */
public class FieldsetPanelApCfg extends ContainerApCfg {

	private boolean preset;

	public void setPreset(boolean preset) {
		this.preset = preset;
	}
}
