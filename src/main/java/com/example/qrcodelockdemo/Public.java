/*
 * The flags are static and shared by the whole process, and they read false until something
 * assigns them; the four key names say which setting in the preferences file each one comes from.
 */
package com.example.qrcodelockdemo;

/**
 * 蓝牙设置：设置文件及其键名，以及 BluetFragment 从中读出的当前设置。
 */
public class Public {
	public static final String PREFS_NAME = "bluetooth_settings";
	public static final String SETTING_SEND_MODE = "send_mode";
	public static final String SETTING_LOOPBACK = "loopback";
	public static final String SETTING_SECURE_CONNECT = "secure_connect";
	public static final String SETTING_FIX_CHANNEL = "fix_channel";

	/** 以十六进制记录收发的数据 */
	public static boolean b_hex;
	/** 把收到的数据发回去 */
	public static boolean b_loopback;
	/** 加密连接 */
	public static boolean b_secure;
	/** 固定通道 */
	public static boolean b_fix_channel;
}
