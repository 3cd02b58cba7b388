/* Stand-in for the hybrid-app engine's ESystemInfo: the display size the engine read at start. */
package org.sytavik.wbpalmstar.engine;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ESystemInfo {

    private static ESystemInfo sInstance;

    public int mWidthPixels;
    public int mHeightPixels;

    public static ESystemInfo getIntence() {
        if (sInstance == null) {
            DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
            sInstance = new ESystemInfo();
            sInstance.mWidthPixels = dm.widthPixels;
            sInstance.mHeightPixels = dm.heightPixels;
        }
        return sInstance;
    }
}
