/* Stand-in for the hybrid-app engine's EUExUtil: finds the app's resources by name. The engine
   calls init(Context) when the app starts. */
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

public class EUExUtil {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    private static int getResID(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int getResIdID(String name) {
        return getResID(name, "id");
    }

    public static int getResLayoutID(String name) {
        return getResID(name, "layout");
    }

    public static int getResDrawableID(String name) {
        return getResID(name, "drawable");
    }

    public static int getResStringID(String name) {
        return getResID(name, "string");
    }

    public static int getResColorID(String name) {
        return getResID(name, "color");
    }

    public static int getResAnimID(String name) {
        return getResID(name, "anim");
    }

    public static String getString(String name) {
        return sContext.getString(getResStringID(name));
    }
}
