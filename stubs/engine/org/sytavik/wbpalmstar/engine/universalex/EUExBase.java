/* Stand-in for the hybrid-app engine's EUExBase: the base of a plug-in object that page script
   calls; jsCallback hands an answer back to the page. */
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;
import android.content.Intent;

import org.sytavik.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {

    protected Context mContext;
    protected EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    /** Loads {@code javascript:name(opId,dataType,'data')} into the page on the UI thread. */
    public void jsCallback(String name, int opId, int dataType, String data) {
        final String js = "javascript:" + name + "(" + opId + "," + dataType + ",'" + escape(data) + "')";
        mBrwView.post(new Runnable() {
            @Override
            public void run() {
                mBrwView.loadUrl(js);
            }
        });
    }

    private static String escape(String data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : data.toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected abstract boolean clean();
}
