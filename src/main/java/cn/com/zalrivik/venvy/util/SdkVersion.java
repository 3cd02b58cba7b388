/*
 * Tells whether the device's API level is at least the given level, inclusive.
 */
package cn.com.zalrivik.venvy.util;

import android.os.Build;

public final class SdkVersion {
    public static boolean isSdkAtLeast(final int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
