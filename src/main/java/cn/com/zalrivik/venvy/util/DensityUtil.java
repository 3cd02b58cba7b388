package cn.com.zalrivik.venvy.util;

import android.content.Context;

/**
 * Converts dp to pixels and gives the screen size, both from the context's display metrics.
 */
public final class DensityUtil {
	/**
	 * Rounded to the nearest pixel, e.g. 12 dp at density 2.0 gives 24.
	 */
	public static int dip2px(final Context context, final float dp) {
		// Adding 0.5 and truncating rounds non-negative values. Negative values truncate toward
		// zero: -1.3 dp at 1.0 gives 0.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(final Context context, final int dp) {
		// Same rounding as dip2px.
		return dip2px(context, dp);
	}

	/**
	 * Width of the screen in pixels in its current orientation.
	 */
	public static int getScreenWidth(final Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(final Context context) {
		// Height in pixels in the current orientation.
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
