/*
 * The host's part for the uexDataAnalysis plug-in: does what the engine does (opens the browser
 * activity, creates the plug-in objects, tells the listener of the app's life) and calls each
 * plug-in method as page script would, printing what the page and the report server received.
 * Run: mvn -B test -Dtest=PluginExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.PushService;

@RunWith(RobolectricTestRunner.class)
public class PluginExample {

    static final String APP_ID = "11329562";
    private EngineHost host;
    private String lastCallback;

    @Test
    public void run() throws Exception {
        // the device's clock is set, as a phone's is (Robolectric's starts in 1970)
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ReportServer server = new ReportServer();
        Application app = RuntimeEnvironment.getApplication();
        host = new EngineHost(EngineHost.widget(APP_ID, "demo-app-key", "demo"));
        EBrowserActivity activity = host.browser;
        MAMEngineEventListener listener = host.listener;
        // A second widget, "sub-demo", starts under the same app id as the main one.
        listener.onWidgetStart(1, EngineHost.widget(APP_ID, "demo-app-key", "sub-demo"), activity);
        listener.onAppStart("widget/index");
        activity.notifyAppReady();
        listener.onWindowOpen("index", "news", new String[0]);
        listener.onWindowClose("news", "index", new String[0], new String[0]);
        listener.onAppPause("index", "index", new String[0]);
        listener.onAppResume("index", "index", new String[0]);

        EUExMAM mam = host.plugin;
        mam.setEvent(new String[] { "share", "{\"to\":\"weixin\"}" });
        mam.beginEvent(new String[] { "play", "video1" });
        mam.endEvent(new String[] { "play", "video1" });
        mam.setErrorReport(new String[] { "1" });
        // Polls every 100 ms with no time limit, until two start reports and a "3;play;" record
        // have reached the server.
        while (server.startReports(APP_ID).size() < 2 || records(server, "3;play;").isEmpty()) {
            Thread.sleep(100);
        }
        // with error reporting on, a crash is sent with the next upload
        crash(() -> listener.onWindowOpen("index", "video", null));
        while (records(server, "5;").isEmpty()) {
            Thread.sleep(100);
        }
        System.out.println("report server, crash record: " + records(server, "5;"));
        // Turned off here, so the second crash below gives no "5;" record.
        mam.setErrorReport(new String[] { "0" });
        mam.updateParams(new String[0]);
        print();
        mam.getDisablePlugins(new String[0]);
        print();
        mam.getDisableWindows(new String[0]);
        print();
        mam.getUserInfo(new String[0]);
        print();
        mam.getAuthorizeID(new String[0]);
        print();
        mam.refreshGetAuthorizeID(new String[0]);
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        Intent authorize = new Intent("uexmam.AUTHORIZE");
        activity.startActivityForResult(authorize, 1);
        // Answers the request started just above, with request code 1, the way the authorization
        // screen would.
        shadowOf(activity).receiveResult(authorize, Activity.RESULT_OK,
                new Intent().putExtra("result", 1).putExtra("authorizeID", "auth-42"));
        print();

        server.putPush(APP_ID, "Hello", "A push message");
        AnalyticsAgent.setPushState(1);
        // Reads the service that setPushState(1) started; this is null if nothing was started.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        while (AnalyticsAgent.selectPush(APP_ID).isEmpty()) {
            Thread.sleep(100);
        }
        System.out.println("push table: " + AnalyticsAgent.selectPush(APP_ID));
        AnalyticsAgent.delPush(APP_ID);
        System.out.println("after delPush: " + AnalyticsAgent.selectPush(APP_ID));

        // with error reporting off, no record for a crash; its window's views are sent
        crash(() -> listener.onWindowOpen("index", "live", null));
        while (records(server, "0;live;").isEmpty()) {
            Thread.sleep(100);
        }
        host.stop();
        System.out.println("report server, start reports: " + server.startReports(APP_ID));
        System.out.println("report server, records but crash records: "
                + server.records(APP_ID).stream().filter(r -> !r.startsWith("5;")).collect(Collectors.toList()));
        System.out.println("report server, crash records: " + records(server, "5;").size());
        server.stop();
    }

    /** Android's runtime when a step throws on the app's main thread: logs the crash as it does. */
    private static void crash(Runnable step) {
        // Only RuntimeException is caught and logged; an Error still propagates.
        try {
            step.run();
        } catch (RuntimeException e) {
            Log.e("AndroidRuntime", "FATAL EXCEPTION: main\nProcess: " + RuntimeEnvironment.getApplication().getPackageName()
                    + ", PID: " + Process.myPid(), e);
        }
    }

    private static List<String> records(ReportServer server, String prefix) {
        return server.records(APP_ID).stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }

    private void print() {
        String url = host.page();
        // Prints only when the page's URL has changed. A null is not printed, but it still becomes
        // the last value.
        if (url != null && !url.equals(lastCallback)) {
            System.out.println("page received: " + url);
        }
        lastCallback = url;
    }
}
