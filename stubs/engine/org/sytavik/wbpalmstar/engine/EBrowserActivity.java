/* Stand-in for the hybrid-app engine's EBrowserActivity: the activity that shows the widget's
   EBrowserView, tells app-event listeners when the app is ready and hands activity results on to
   the view's plug-in objects. */
package org.sytavik.wbpalmstar.engine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExEventListener;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EBrowserActivity extends Activity {

    public static final int APP_READY = 3;

    private final List<EUExEventListener> mListeners = new ArrayList<EUExEventListener>();
    private EBrowserView mBrowserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EUExUtil.init(this);
        WWidgetData widget = getIntent().getParcelableExtra("wData");
        mBrowserView = new EBrowserView(this, widget);
        mBrowserView.setBrowserWindow(new EBrowserWindow());
        setContentView(mBrowserView);
    }

    public EBrowserView getBrowserView() {
        return mBrowserView;
    }

    public void registerAppEventListener(EUExEventListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterAppEventListener(EUExEventListener listener) {
        mListeners.remove(listener);
    }

    /** Tells every listener that the app is ready; a listener may unregister itself meanwhile. */
    public void notifyAppReady() {
        for (EUExEventListener listener : new ArrayList<EUExEventListener>(mListeners)) {
            listener.onEvent(APP_READY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mBrowserView.dispatchPluginResult(requestCode, resultCode, data);
    }
}
