/* Stand-in for the hybrid-app engine's ResoureFinder: a string resource of the app by name. */
package org.sytavik.wbpalmstar.base;

import android.content.Context;

public class ResoureFinder {

    private static final ResoureFinder INSTANCE = new ResoureFinder();

    public static ResoureFinder getInstance() {
        return INSTANCE;
    }

    /** The string resource with that name, "" when there is none. */
    public String getString(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
