/*
 * Thin wrapper over android.util.Log: each of its five methods forwards a tag and message at its
 * own level only while isLog is true.
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import android.util.Log;

public class MyLog {
    /**
     * Package-private and non-final, so code in the same package can turn all output off at
     * runtime; it starts enabled.
     */
    static boolean isLog = true;
    public static void i(String tag,String msg) {
        if (isLog) {
            Log.i(tag, msg);
        }
    }
    
    public static void w(String tag,String msg) {
        if (isLog) {
            Log.w(tag, msg);
        }
    }
    
    public static void e(String tag,String msg) {
        if (isLog) {
            Log.e(tag, msg);
        }
    }
    
    public static void v(String tag,String msg) {
        if (isLog) {
            Log.v(tag, msg);
        }
    }
    
    public static void d(String tag,String msg) {
        if (isLog) {
            Log.d(tag, msg);
        }
    }
}
