/*
 * The engine's part in the plug-in's tests and examples, done as the engine does it when a widget
 * starts: opens the browser activity with the widget ("wData"), starts the widget's
 * MAMEngineEventListener and adds the plug-in object to the page. Beside it, the waits and looks
 * that the screens' tests and examples share.
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EngineHost {

    public final WWidgetData wd;
    public final EBrowserActivity browser;
    public final EBrowserView view;
    public final MAMEngineEventListener listener = new MAMEngineEventListener();
    public final EUExMAM plugin;

    /** Grants the phone-state permission the agent reads the device with, and starts the widget. */
    public EngineHost(WWidgetData wd) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        this.wd = wd;
        // The listener and the plug-in both need the browser, so it is set up first. Robolectric
        // gives back the activity already resumed.
        browser = Robolectric.buildActivity(EBrowserActivity.class,
                new Intent(app, EBrowserActivity.class).putExtra("wData", wd)).setup().get();
        view = browser.getBrowserView();
        listener.onWidgetStart(0, wd, browser);
        plugin = new EUExMAM(browser, view);
        view.addPlugin(plugin);
    }

    /** A widget as the engine reads it from the app's config. */
    public static WWidgetData widget(String appId, String appkey, String name) {
        WWidgetData wd = new WWidgetData();
        wd.m_appId = appId;
        wd.m_appkey = appkey;
        wd.m_widgetName = name;
        wd.m_ver = "1.0";
        wd.m_channelCode = "0";
        wd.m_widgetPath = RuntimeEnvironment.getApplication().getFilesDir() + "/widget/";
        return wd;
    }

    /** The token the authorization screens are started with, as the agent makes it for this widget. */
    public String softToken() {
        return AnalyticsUtility.getWidgetSoftToken(browser, wd.m_appkey);
    }

    /** Starts a screen for a result from the browser activity and builds it as Android would. */
    public <T extends Activity> T startForResult(Class<T> type, Intent intent, int requestCode) {
        browser.startActivityForResult(intent, requestCode);
        // Robolectric only records a started activity and does not launch it, so open builds it
        // from that intent. Any result it sets has to be handed back by hand with receiveResult.
        return open(type, shadowOf(browser).getNextStartedActivityForResult().intent);
    }

    /** What the page was last handed (a plug-in's callback), once the main looper has run. */
    public String page() {
        // The page is read after the looper runs so that callbacks already posted to the main
        // thread have reached the view.
        idle();
        return shadowOf(view).getLastLoadedUrl();
    }

    /** Tells the listener the app stops, and turns mam off again. */
    public void stop() {
        listener.onAppStop();
        // mam is a static field and outlives this host, so it is reset here to keep it from
        // carrying into the next test.
        AnalyticsAgent.mam = false;
    }

    /** Builds a screen for that intent as Android would and lets it settle. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * This runs only what is already queued on the main looper. Work on other threads is not
     * waited for, which is why await sleeps between runs.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for up to 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms give about 10 s. The looper runs before each check so the check sees
        // work that was just posted. There is no last check after the final sleep.
        for (int i = 0; i < 500; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the screen did not get there");
    }

    /** The message of the alert dialog on show, "" while none is. */
    public static String dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getMessage returns a CharSequence, and a null message comes back as "null", not "".
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : "";
    }

    /** Waits for the alert dialog whose message begins with that text and taps its 确定. */
    public static void confirm(String message) throws InterruptedException {
        await(() -> dialog().startsWith(message));
        // This takes the latest alert dialog to be the one that matched.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks the view with that resource id. */
    public static void click(Activity activity, String id) {
        activity.findViewById(EUExUtil.getResIdID(id)).performClick();
        idle();
    }

    /** The form view whose tag names that input ("type;name;label", or "name;label" for a photo). */
    public static View field(Activity activity, String inputName) {
        for (View v : views(activity.getWindow().getDecorView())) {
            // The tag may start with one digit and ';', so "1;mobile;手机" and "badge;工牌照片;x.jpg"
            // both match. inputName goes into the regex unquoted.
            if (v.getTag() instanceof String && ((String) v.getTag()).matches("(\\d;)?" + inputName + ";.*")) {
                return v;
            }
        }
        throw new AssertionError("no field " + inputName);
    }

    /** The shown text (not an input) that reads text, or null. */
    public static View text(View root, String text) {
        for (View v : views(root)) {
            // This returns the first match in breadth-first order. Hidden views and inputs are
            // skipped.
            if (v instanceof TextView && !(v instanceof EditText) && v.isShown()
                    && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    /** Clicks every text view under root that reads text. */
    public static void tap(View root, String text) {
        // Unlike text, this checks neither visibility nor input views, and it clicks every match
        // rather than the first.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** Root and every view under it, breadth first. */
    public static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        // An index loop is used because the list grows while it is walked. Children added here are
        // reached later in the same loop.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) views.get(i);
                for (int k = 0; k < g.getChildCount(); k++) {
                    views.add(g.getChildAt(k));
                }
            }
        }
        return views;
    }
}
