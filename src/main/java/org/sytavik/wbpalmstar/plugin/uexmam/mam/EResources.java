/*
 * Holds resource ids that the mam screens read from these static fields. init looks each one up by
 * name in the app's own package, and it must run before any field is read. Until then, and for any
 * name the app lacks, a field is 0.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import android.content.Context;

/**
 * Resource ids the screens use, found by name; 0 where the app has no such resource.
 */
public class EResources {

	public static int mark_bg;
	public static int startup_bg_16_9;
	public static int startup_bg_3_2;
	public static int confirm;
	public static int cancel;
	public static int browser_exitdialog_msg;
	public static int browser_exitdialog_app_text;

	public static void init(Context context) {
		mark_bg = getId(context, "mark_bg", "drawable");
		startup_bg_16_9 = getId(context, "startup_bg_16_9", "drawable");
		startup_bg_3_2 = getId(context, "startup_bg_3_2", "drawable");
		confirm = getId(context, "confirm", "string");
		cancel = getId(context, "cancel", "string");
		browser_exitdialog_msg = getId(context, "browser_exitdialog_msg", "string");
		browser_exitdialog_app_text = getId(context, "browser_exitdialog_app_text", "string");
	}

	private static int getId(Context context, String name, String type) {
		// getIdentifier returns 0 rather than throwing when nothing matches.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
