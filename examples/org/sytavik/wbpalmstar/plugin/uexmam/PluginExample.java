/*
 * The host's part for the uexDataAnalysis plug-in: does what the engine does (opens the browser
 * activity, creates the plug-in objects, tells the listener of the app's life) and calls each
 * plug-in method as page script would, printing what the page and the report server received.
 * Run: mvn -B test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.PushService;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    static final String APP_ID = "11329562";
    private String lastCallback;

    @Test
    public void run() throws Exception {
        ReportServer server = new ReportServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        WWidgetData wd = widget(APP_ID, "demo");
        EBrowserActivity activity = Robolectric.buildActivity(EBrowserActivity.class,
                new Intent(app, EBrowserActivity.class).putExtra("wData", wd)).setup().get();
        EBrowserView view = activity.getBrowserView();

        MAMEngineEventListener listener = new MAMEngineEventListener();
        listener.onWidgetStart(0, wd, activity);
        listener.onWidgetStart(1, widget(APP_ID, "sub-demo"), activity);
        listener.onAppStart("widget/index");
        activity.notifyAppReady();
        listener.onWindowOpen("index", "news", new String[0]);
        listener.onWindowClose("news", "index", new String[0], new String[0]);
        listener.onAppPause("index", "index", new String[0]);
        listener.onAppResume("index", "index", new String[0]);

        EUExMAM mam = new EUExMAM(activity, view);
        view.addPlugin(mam);
        mam.setEvent(new String[] { "share", "{\"to\":\"weixin\"}" });
        mam.beginEvent(new String[] { "play", "video1" });
        mam.endEvent(new String[] { "play", "video1" });
        mam.setErrorReport(new String[] { "1" });
        mam.setErrorReport(new String[] { "0" });
        while (server.startReports(APP_ID).size() < 2) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        mam.updateParams(new String[0]);
        print(view);
        mam.getDisablePlugins(new String[0]);
        print(view);
        mam.getDisableWindows(new String[0]);
        print(view);
        mam.getUserInfo(new String[0]);
        print(view);
        mam.getAuthorizeID(new String[0]);
        print(view);
        mam.refreshGetAuthorizeID(new String[0]);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent authorize = new Intent("uexmam.AUTHORIZE");
        activity.startActivityForResult(authorize, 1);
        shadowOf(activity).receiveResult(authorize, Activity.RESULT_OK,
                new Intent().putExtra("result", 1).putExtra("authorizeID", "auth-42"));
        print(view);

        server.putPush(APP_ID, "Hello", "A push message");
        AnalyticsAgent.setPushState(1);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        while (AnalyticsAgent.selectPush(APP_ID).isEmpty()) {
            Thread.sleep(100);
        }
        System.out.println("push table: " + AnalyticsAgent.selectPush(APP_ID));
        AnalyticsAgent.delPush(APP_ID);
        System.out.println("after delPush: " + AnalyticsAgent.selectPush(APP_ID));

        while (server.records(APP_ID).size() < 7) {
            Thread.sleep(100);
        }
        listener.onAppStop();
        System.out.println("report server, start reports: " + server.startReports(APP_ID));
        System.out.println("report server, records: " + server.records(APP_ID));
        server.stop();
    }

    private void print(EBrowserView view) {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf(view).getLastLoadedUrl();
        if (url != null && !url.equals(lastCallback)) {
            System.out.println("page received: " + url);
        }
        lastCallback = url;
    }

    static WWidgetData widget(String appId, String name) {
        WWidgetData wd = new WWidgetData();
        wd.m_appId = appId;
        wd.m_appkey = "demo-app-key";
        wd.m_widgetName = name;
        wd.m_ver = "1.0";
        wd.m_channelCode = "0";
        wd.m_widgetPath = RuntimeEnvironment.getApplication().getFilesDir() + "/widget/";
        return wd;
    }
}
