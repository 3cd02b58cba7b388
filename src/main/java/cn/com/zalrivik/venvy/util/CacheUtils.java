package cn.com.zalrivik.venvy.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the private preferences file that the second argument names; commit writes at
 * once.
 */
public final class CacheUtils {
	private static SharedPreferences prefs(final Context context, final String name) {
		// Looked up by name on each call; the platform keeps one instance per name.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * 0 when the key was never put.
	 */
	public static long getLong(final Context context, final String name, final String key) {
		return prefs(context, name).getLong(key, 0L);
	}

	public static void putLong(final Context context, final String name, final String key, final long value) {
		// commit writes to disk before it returns, unlike apply.
		prefs(context, name).edit().putLong(key, value).commit();
	}

	public static boolean getBoolean(final Context context, final String name, final String key) {
		// false when the key was never put.
		return prefs(context, name).getBoolean(key, false);
	}

	/**
	 * Removes every value of the named file.
	 */
	public static void clear(final Context context, final String name) {
		prefs(context, name).edit().clear().commit();
	}
}
