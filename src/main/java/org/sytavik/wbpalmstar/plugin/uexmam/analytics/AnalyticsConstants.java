package org.sytavik.wbpalmstar.plugin.uexmam.analytics;

/**
 * Names of the SharedPreferences files the analytics code keeps its state in.
 */
public class AnalyticsConstants {

	/** What the report server gave: app params, disabled plugins and windows, push switch. */
	public static final String SP_SAVEDATA = "uexmam_savedata";
	/** The agent's own state: app id, online time, error report switch, soft tokens. */
	public static final String m_app = "uexmam_app";
}
