/*
 * A text config with two extra flags, gl and mutiLine, both false until set.
 */
package kd.ssc.task.business.workbill.fieldcfg;

/**
 * Multi-language text field config.
 */
public class MuliLangTextFieldCfg extends TextFieldCfg {

	private boolean gl;
	private boolean mutiLine;

	public void setGl(boolean gl) {
		this.gl = gl;
	}

	public void setMutiLine(boolean mutiLine) {
		this.mutiLine = mutiLine;
	}
}
