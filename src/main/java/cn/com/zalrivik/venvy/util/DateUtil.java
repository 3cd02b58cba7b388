/*
 * Small date and time helpers: a shared HH:mm formatter, a whole-day difference between two dates,
 * a map-to-JSON conversion and a current timestamp string.
 */
package cn.com.zalrivik.venvy.util;

import android.annotation.SuppressLint;

import cn.com.zalrivik.venvy.core.TimeSource;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public final class DateUtil {
	@SuppressLint("SimpleDateFormat")
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"HH:mm");

	/**
	 * Cuts both dates down to their calendar day by a yyyy-MM-dd format-and-parse round trip, then
	 * divides the millisecond gap by one day; any time on the 3rd to any time on the 5th gives 2,
	 * and an earlier bdate gives a negative count.
	 */
	@SuppressLint("SimpleDateFormat")
	public static int daysBetween(final Date smdate, Date bdate) {
		Date sdate = smdate;
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {

			sdate = sdf.parse(sdf.format(sdate));
			bdate = sdf.parse(sdf.format(bdate));
		} catch (final ParseException e) {
			e.printStackTrace();
		}
		final Calendar cal = Calendar.getInstance();
		cal.setTime(sdate);
		final long time1 = cal.getTimeInMillis();
		cal.setTime(bdate);
		final long time2 = cal.getTimeInMillis();
		final long between_days = (time2 - time1) / 86400000L;

		return Integer.parseInt(String.valueOf(between_days));
	}

	public static <T> String mapToJson(final Map<String, T> customMap) {
		return new JSONObject(customMap).toString();
	}

	/**
	 * false returns the local clock in milliseconds as text; true delegates to
	 * TimeSource.getTimestamp.
	 */
	public static String getTimeStamp(final boolean isExact) {
		return !isExact ? String.valueOf(System.currentTimeMillis()) : TimeSource.getTimestamp();
	}
}
