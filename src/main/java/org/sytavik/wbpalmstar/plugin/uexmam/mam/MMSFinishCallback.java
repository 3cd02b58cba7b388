package org.sytavik.wbpalmstar.plugin.uexmam.mam;

/**
 * Told when Policy2Activity goes away; authDone is false when the user left it before the
 * authorization was settled.
 */
public interface MMSFinishCallback {

	/**
	 * AnalyticsThread finishes the host activity when this is false.
	 */
	void finishCallback(boolean authDone);
}
