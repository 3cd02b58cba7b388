/*
 * Static helpers that the analytics code uses to fill its records and URLs. They read device facts
 * from system services, with an empty string where a value cannot be read, and give the current
 * time and event attributes as text, plus MD5 hex digests. getSoftToken makes and keeps the
 * per-app id that AnalyticsThread puts into its start-report and authorization URLs. The image
 * cache uses getMD5Code for its file names.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * Device facts, times and digests for the records the agent sends.
 */
public class AnalyticsUtility {

	public static String getNowTime() {
		// A new formatter on each call, because SimpleDateFormat must not be shared between
		// threads; the time is local to the device's default zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * The attributes of an event record as "key=value,key=value"; ';' separates the record's
	 * fields, so it is left out.
	 */
	public static String getMapToString(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				sb.append(entry.getKey()).append('=').append(entry.getValue());
				if (it.hasNext()) {
					sb.append(',');
				}
			}
		}
		// E.g. {a=1, b=x;y} gives "a=1,b=xy"; a null or empty map gives an empty string, and the
		// order is the map's iteration order.
		return sb.toString().replace(";", "");
	}

	public static String getDeviceResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public static String getMobileOperatorName(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm.getNetworkOperatorName();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getNetName(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Empty when no network is active, otherwise the type name the system reports for the
		// active network.
		return info == null ? "" : info.getTypeName();
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			return info == null ? "" : info.getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getMobileIMSI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			// A missing IMSI and a refused permission both give an empty string.
			return imsi == null ? "" : imsi;
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public static String getSerialNumber() {
		return Build.SERIAL;
	}

	public static String getAppIdAppKeyMD5(String appId, String appKey) {
		return getMD5Code(appId, appKey);
	}

	/** Hex MD5 of the parts joined in order. */
	public static String getMD5Code(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		try {
			// Parts are joined with no separator, so ("ab","c") and ("a","bc") give the same
			// digest; the result is 32 lowercase hex digits, or null if MD5 or UTF-8 is
			// unavailable.
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking maps a negative byte to 0 through 255, so each byte gives exactly two
				// hex digits.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getWidgetSoftToken(Context context, String appKey) {
		return getSoftToken(context, appKey, AnalyticsConstants.m_app);
	}

	/**
	 * One id of this device and app, made once and kept in the given preferences; hex, so it can
	 * stand in a URL.
	 */
	public static synchronized String getSoftToken(Context context, String appKey, String prefsName) {
		SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		String key = "softToken_" + appKey;
		// The token is stored under "softToken_" plus the app key, so each app key keeps its own
		// id, and every later call returns the stored one.
		String token = sp.getString(key, null);
		if (token == null) {
			// Made from a random UUID and the app key; synchronized keeps two first calls from
			// storing different tokens.
			token = getMD5Code(UUID.randomUUID().toString(), appKey);
			sp.edit().putString(key, token).commit();
		}
		return token;
	}

	/** The app key as stored; this code base has no decoder for it. */
	public static String decodeStr(String str) {
		return str;
	}
}
