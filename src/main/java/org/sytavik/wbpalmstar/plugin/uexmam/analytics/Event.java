package org.sytavik.wbpalmstar.plugin.uexmam.analytics;

/**
 * A timed event between beginEvent and endEvent.
 */
public class Event {
	/**
	 * Sent by AnalyticsThread as "m_type;name;m_clickNum;m_totalTime;[m_dict]", where the name is
	 * its map key.
	 */
	public int m_type;
	public long m_beginTime_int;
	public int m_clickNum;
	public String m_dict;
	public long m_totalTime;
}
