/* Stand-in for the hybrid-app engine's EUtil: the password of the app's client certificate, which
   the engine keeps in the app's settings ("certificatePsw" in "engine" preferences here). */
package org.sytavik.wbpalmstar.engine;

import android.content.Context;

public class EUtil {

    public static String getCertificatePsw(Context context, String appId) {
        return context.getSharedPreferences("engine", Context.MODE_PRIVATE).getString("certificatePsw", null);
    }
}
