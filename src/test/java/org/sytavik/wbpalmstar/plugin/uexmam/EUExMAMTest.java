/*
 * Tests the plug-in's analytics against a local report server. Each test starts an engine host
 * with one widget of APP_ID, then calls the plug-in as a page would. It checks the records the
 * server received, the last JavaScript callback the host loaded, shared preferences, toasts and
 * started services. Uploads happen off the test thread, so results are awaited with bounded 100 ms
 * polls. Records are semicolon-separated strings whose first field separates events, timed events,
 * views, start reports and crashes.
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Before;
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
public class EUExMAMTest {

    /**
     * Used both for the widget the host starts and to select this app's records on the server.
     */
    private static final String APP_ID = "11329562";
    private ReportServer server;
    private EngineHost host;
    private EBrowserActivity activity;
    private EUExMAM mam;

    @Before
    public void startApp() throws Exception {
        server = new ReportServer();
        host = new EngineHost(EngineHost.widget(APP_ID, "key", "main"));
        activity = host.browser;
        mam = host.plugin;
    }

    @After
    public void stopApp() {
        host.stop();
        server.stop();
    }

    /**
     * Polls up to 100 times, about 10 s in all, and returns the whole list once any record starts
     * with the prefix. Otherwise it throws an AssertionError that shows what arrived.
     */
    private List<String> awaitRecords(String prefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<String> records = server.records(APP_ID);
            for (String record : records) {
                if (record.startsWith(prefix)) {
                    return records;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no record " + prefix + " in " + server.records(APP_ID));
    }

    /**
     * Matches the leading "4", the app id and the exact widget name; the trailing ";" keeps "main"
     * from matching a longer name.
     */
    private int startReports(String widgetName) {
        int n = 0;
        for (String report : server.startReports(APP_ID)) {
            n += report.startsWith("4;" + APP_ID + ";" + widgetName + ";") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void eventsViewsAndStartReportsReachTheReportServer() throws Exception {
        host.listener.onWidgetStart(1, EngineHost.widget(APP_ID, "key", "sub"), activity);
        host.listener.onAppStart("widget/index");
        host.listener.onWindowOpen("index", "news", new String[0]);
        mam.setEvent(new String[] { "share", "{\"to\":\"weixin\"}" });
        mam.beginEvent(new String[] { "play", "video1", "{\"q\":\"hd\"}" });
        mam.endEvent(new String[] { "play", "video1" });

        List<String> records = awaitRecords("3;play;video1;");
        // Checks the other records in the same snapshot that contained the ended event. JSON
        // arguments show up as [key=value].
        assertTrue(records.toString(), records.stream().anyMatch(r -> r.matches("2;share;[-0-9: ]+;\\[to=weixin\\]")));
        assertTrue(records.toString(), records.contains("3;play;video1;1;0;[q=hd]"));
        // the view entered comes first, the view left second
        assertTrue(records.toString(), records.stream().anyMatch(r -> r.startsWith("0;news;index;")));
        assertTrue(records.toString(), records.stream().anyMatch(r -> r.startsWith("1;index;1;")));
        assertEquals(1, startReports("main"));
        for (int i = 0; i < 50 && startReports("sub") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, startReports("sub"));
        // what was sent is not sent again
        Thread.sleep(1500);
        assertEquals(1, server.records(APP_ID).stream().filter(r -> r.startsWith("3;play;video1;")).count());
    }

    @Test
    public void wrongArgumentCountsAndEmptyEventNamesAreDropped() throws Exception {
        // Taking the size first lets the final check count only what this test adds.
        int before = server.records(APP_ID).size();
        mam.setEvent(new String[0]);
        mam.setEvent(new String[] { "a", "b", "c" });
        mam.setEvent(new String[] { "" });
        mam.beginEvent(new String[] { "x", "y", "z", "w" });
        mam.endEvent(new String[] { "", "label" });
        mam.setEvent(new String[] { "marker" });
        // The marker is the last call, so once it arrives a size of before + 1 shows that none of
        // the five malformed calls produced a record.
        awaitRecords("2;marker;");
        assertEquals(before + 1, server.records(APP_ID).size());

        // An extra argument is rejected before anything is written, so the key does not exist at
        // all.
        mam.setErrorReport(new String[] { "1", "extra" });
        assertFalse(activity.getSharedPreferences("uexmam_app", 0).contains("errorReport"));
        mam.setErrorReport(new String[] { "0" });
        assertFalse(activity.getSharedPreferences("uexmam_app", 0).getBoolean("errorReport", true));
        mam.setErrorReport(new String[] { "1" });
        assertTrue(activity.getSharedPreferences("uexmam_app", 0).getBoolean("errorReport", false));
    }

    @Test
    public void anEventEndedAfterTheAppStoppedIsDroppedWithoutAnError() {
        mam.beginEvent(new String[] { "play", "video2" });
        host.stop();
        // Passes as long as endEvent throws nothing once the host has stopped.
        mam.endEvent(new String[] { "play", "video2" });
    }

    /** Logs a crash as Android's runtime does when the app's main thread dies. */
    private void crash(String message) {
        // Logs the crash in the runtime's own format and attaches a stack trace, so the record can
        // include the test class name.
        Log.e("AndroidRuntime", "FATAL EXCEPTION: main\nProcess: " + activity.getPackageName() + ", PID: "
                + android.os.Process.myPid(), new IllegalStateException(message));
    }

    private long crashRecords() {
        return server.records(APP_ID).stream().filter(r -> r.startsWith("5;")).count();
    }

    @Test
    public void aCrashIsSentOnceAtTheNextUploadWhileErrorReportingIsOn() throws Exception {
        mam.setErrorReport(new String[] { "1" });
        mam.setEvent(new String[] { "before" });
        awaitRecords("2;before;");
        crash("first");
        String record = awaitRecords("5;").stream().filter(r -> r.startsWith("5;")).findFirst().get();
        // The record carries a timestamp, several fixed fields and the logged text in braces,
        // including the exception message and a frame from this test.
        assertTrue(record, record.matches("(?s)5;\\d{4}-\\d\\d-\\d\\d [0-9:]{8};1\\.0;robolectric;Android 15;\\{"
                + " FATAL EXCEPTION: main\n.*java\\.lang\\.IllegalStateException: first\n.*EUExMAMTest.*\\}"));
        mam.setEvent(new String[] { "after" });
        awaitRecords("2;after;");
        // After one more upload there is still one crash record, so a crash is not sent again.
        assertEquals(1, crashRecords());

        // With reporting off, the second crash must never produce a record.
        mam.setErrorReport(new String[] { "0" });
        mam.setEvent(new String[] { "off" });
        awaitRecords("2;off;");
        crash("second");
        mam.setEvent(new String[] { "later" });
        awaitRecords("2;later;");
        assertEquals(1, crashRecords());
    }

    @Test
    public void paramsFromTheStartReportAnswerThePage() throws Exception {
        // Waits up to about 10 s for "pushMes" to be stored, and only then asks for the params,
        // plugins and windows.
        for (int i = 0; i < 100 && activity.getSharedPreferences("uexmam_savedata", 0).getString("pushMes", null) == null; i++) {
            Thread.sleep(100);
        }
        mam.updateParams(new String[0]);
        // host.page() returns the last JavaScript URL the plug-in loaded.
        assertEquals("javascript:uexDataAnalysis.cbUpdateParams(0,1,'{\"theme\":\"blue\",\"pageSize\":\"20\"}')", host.page());
        mam.getDisablePlugins(new String[0]);
        assertEquals("javascript:uexDataAnalysis.cbGetDisablePlugins(0,1,'uexCamera,uexContact')", host.page());
        mam.getDisableWindows(new String[0]);
        assertEquals("javascript:uexDataAnalysis.cbGetDisableWindows(0,0,'settings')", host.page());
    }

    @Test
    public void authorizeIdAndUserInfo() {
        Context ctx = activity;
        ctx.getSharedPreferences("mamStatus", 0).edit().putString("formInfo", "{\"name\":\"li\"}").commit();
        mam.getUserInfo(new String[0]);
        // The stored form info is not returned yet; the callback answers with an empty string.
        assertEquals("javascript:uexDataAnalysis.cbGetUserInfo(0,1,'')", host.page());

        ctx.getSharedPreferences("mamStatus", 0).edit().putString("authorizeID", "A1").commit();
        mam.getAuthorizeID(new String[0]);
        // While AnalyticsAgent.mam is false, getAuthorizeID loads nothing, so the page still shows
        // the previous callback.
        assertEquals("javascript:uexDataAnalysis.cbGetUserInfo(0,1,'')", host.page());
        // A static flag, set here and never reset by this test.
        AnalyticsAgent.mam = true;
        mam.getAuthorizeID(new String[0]);
        assertEquals("javascript:uexDataAnalysis.cbGetAuthorizeID(0,0,'A1')", host.page());

        mam.getUserInfo(new String[0]);
        assertEquals("javascript:uexDataAnalysis.cbGetUserInfo(0,1,'{\"name\":\"li\"}')", host.page());
        mam.getUserInfo(new String[0]);
        // The form info is answered once and is empty on the next call.
        assertEquals("javascript:uexDataAnalysis.cbGetUserInfo(0,1,'')", host.page());

        mam.refreshGetAuthorizeID(new String[0]);
        // Only a toast is shown.
        assertEquals("暂无此功能", ShadowToast.getTextOfLatestToast());

        Intent request = new Intent("uexmam.AUTHORIZE");
        activity.startActivityForResult(request, 1);
        // A result of 0 leaves the page unchanged, while a result of 1 reports the returned ID.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", 0));
        assertEquals("javascript:uexDataAnalysis.cbGetUserInfo(0,1,'')", host.page());
        activity.startActivityForResult(request, 1);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("result", 1).putExtra("authorizeID", "it's-7"));
        // The apostrophe is escaped as \' so that it cannot close the single-quoted JavaScript
        // argument.
        assertEquals("javascript:uexDataAnalysis.cbGetAuthorizeID(0,0,'it\\'s-7')", host.page());
    }

    @Test
    public void pushMessagesLandInThePushTable() throws Exception {
        server.putPush(APP_ID, "Hi", "Body");
        AnalyticsAgent.setPushState(1);
        // Robolectric records started services without running them, so the test builds
        // PushService itself from the captured intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(1, started.getIntExtra("type", 0));
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        // Polls up to about 10 s until the queued push is stored in the push table.
        for (int i = 0; i < 100 && AnalyticsAgent.selectPush(APP_ID).isEmpty(); i++) {
            Thread.sleep(100);
        }
        List<?> pushes = AnalyticsAgent.selectPush(APP_ID);
        assertEquals(1, pushes.size());
        assertEquals("Hi", ((java.util.Map<?, ?>) pushes.get(0)).get("title"));
        AnalyticsAgent.delPush(APP_ID);
        assertTrue(AnalyticsAgent.selectPush(APP_ID).isEmpty());

        // Push state 0 starts the service again, and this time it stops itself.
        AnalyticsAgent.setPushState(0);
        Intent off = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertTrue(shadowOf(Robolectric.buildService(PushService.class, off).create().startCommand(0, 2).get()).isStoppedBySelf());
    }
}
