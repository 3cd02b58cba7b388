package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import android.view.View;

/**
 * One input of a policy's form and whether it must be filled before the form is sent.
 */
public class ViewInfo {

	/**
	 * Fixed when built; an input cannot become required later.
	 */
	private final boolean required;
	private final View view;

	public ViewInfo(boolean required, View view) {
		this.required = required;
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public boolean isRequired() {
		return required;
	}
}
