/* Stand-in for the hybrid-app engine's BUtility: the external storage the engine keeps files on. */
package org.sytavik.wbpalmstar.base;

import android.os.Environment;

public class BUtility {

    public static boolean sdCardIsWork() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The storage's root folder, ending in "/". */
    public static String getSdCardRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
