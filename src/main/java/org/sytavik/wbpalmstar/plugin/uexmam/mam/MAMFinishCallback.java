package org.sytavik.wbpalmstar.plugin.uexmam.mam;

/**
 * Told when MAMFormActivity has finished a successful authorization; the program that loads the
 * plug-in sets it through MAMFormActivity.setFinishCallback.
 */
public interface MAMFinishCallback {

	/**
	 * Takes no result: being called is the sign of success.
	 */
	void finishCallback();
}
