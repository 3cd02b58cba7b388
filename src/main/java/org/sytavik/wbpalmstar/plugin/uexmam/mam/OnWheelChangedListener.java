package org.sytavik.wbpalmstar.plugin.uexmam.mam;

/**
 * Told each time the item chosen in a WheelView changes.
 */
public interface OnWheelChangedListener {

	/**
	 * Both values are item indexes; a drag across several items calls this once per item.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
