/* Stand-in for the hybrid-app engine's EBrowserView: the WebView that shows a widget's page and
   holds the plug-in objects its script calls. */
package org.sytavik.wbpalmstar.engine;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EBrowserView extends WebView {

    private final WWidgetData mWidget;
    private EBrowserWindow mWindow;
    final List<EUExBase> mPlugins = new ArrayList<EUExBase>();

    public EBrowserView(Context context, WWidgetData widget) {
        super(context);
        mWidget = widget;
        getSettings().setJavaScriptEnabled(true);
    }

    public WWidgetData getCurrentWidget() {
        return mWidget;
    }

    /** The window this view is shown in, null while it has none. */
    public EBrowserWindow getBrowserWindow() {
        return mWindow;
    }

    public void setBrowserWindow(EBrowserWindow window) {
        mWindow = window;
    }

    /** Makes a plug-in object reachable from this view's script, as the engine does. */
    public void addPlugin(EUExBase plugin) {
        mPlugins.add(plugin);
    }

    void dispatchPluginResult(int requestCode, int resultCode, Intent data) {
        for (EUExBase plugin : mPlugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
