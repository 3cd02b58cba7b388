/*
 * The host's part for the device-authorization screens: starts the authorization server stand-in,
 * does what the engine does (opens the browser activity, starts the main widget's agent, adds the
 * plug-in object, starts a screen for a result), then enrols the device as a user would, once on
 * PolicyActivity + PolicyInfoActivity and once on MAMFormActivity, drawing each screen to
 * target/screens/*.png and printing what the server and the page received.
 * Run: mvn -B test -Dtest=AuthorizationExample -Dsurefire.failIfNoSpecifiedTests=false
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.MAMFormActivity;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.PolicyActivity;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.PolicyInfoActivity;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AuthorizationExample {

    private MamServer server;
    private MAMEngineEventListener listener;
    private EBrowserActivity browser;
    private EUExMAM plugin;
    private String softToken;

    @Before
    public void startApp() throws Exception {
        server = new MamServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The device: a mounted storage card and memory to spare for the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);

        WWidgetData wd = new WWidgetData();
        wd.m_appId = "11329562";
        wd.m_appkey = "demo-app-key";
        wd.m_widgetName = "demo";
        wd.m_ver = "1.0";
        wd.m_channelCode = "0";
        wd.m_widgetPath = app.getFilesDir() + "/widget/";
        browser = Robolectric.buildActivity(EBrowserActivity.class,
                new Intent(app, EBrowserActivity.class).putExtra("wData", wd)).setup().get();
        listener = new MAMEngineEventListener();
        listener.onWidgetStart(0, wd, browser);
        plugin = new EUExMAM(browser, browser.getBrowserView());
        browser.getBrowserView().addPlugin(plugin);
        softToken = AnalyticsUtility.getWidgetSoftToken(browser, wd.m_appkey);
    }

    @After
    public void stopApp() {
        listener.onAppStop();
        server.stop();
    }

    @Test
    public void policyScreens() throws Exception {
        Intent start = new Intent(browser, PolicyActivity.class).putExtra("SoftToken", softToken)
                .putExtra("auditType", "All").putExtra("authType", "Start");
        browser.startActivityForResult(start, 11);
        PolicyActivity policy = Robolectric.buildActivity(PolicyActivity.class,
                shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup policies = policy.findViewById(EUExUtil.getResIdID("policyRelativeLayout"));
        await(() -> policies.getChildCount() > 0);
        draw(policy, "policy");

        clickText(policies, "员工认证");
        Intent infoIntent = shadowOf(policy).getNextStartedActivityForResult().intent;
        PolicyInfoActivity info = Robolectric.buildActivity(PolicyInfoActivity.class, infoIntent).setup().get();
        ViewGroup form = info.findViewById(EUExUtil.getResIdID("formRelativeLayout"));
        type(form, "name", "张伟");
        type(form, "staffNo", "100234");
        type(form, "mobile", "13800138000");
        type(form, "email", "zhang.wei@example.com");
        type(form, "password", "s3cret");
        Spinner dept = (Spinner) field(form, "dept");
        dept.setSelection(0);
        takePhoto(info, (ImageView) field(form, "badge"));
        draw(info, "policyinfo-form");

        info.findViewById(EUExUtil.getResIdID("activeButton")).performClick();
        View codePanel = info.findViewById(EUExUtil.getResIdID("lvRelativeLayout"));
        await(() -> codePanel.isShown());
        System.out.println("server kept: " + server.submissions(softToken));
        String code = server.code(server.auditSid(softToken));
        ((EditText) info.findViewById(EUExUtil.getResIdID("lvRelative_edittext"))).setText(code);
        draw(info, "policyinfo-code");
        info.findViewById(EUExUtil.getResIdID("lvRelative_Button")).performClick();
        confirm("您已经完成了身份认证");

        // Each screen's result goes back to the one that started it.
        shadowOf(policy).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        shadowOf(browser).receiveResult(start, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        printPage();
        plugin.getUserInfo(new String[0]);
        printPage();
    }

    @Test
    public void formScreen() throws Exception {
        Intent start = new Intent(browser, MAMFormActivity.class).putExtra("SoftToken", softToken)
                .putExtra("auditType", "Active").putExtra("authType", "Start");
        browser.startActivityForResult(start, 12);
        MAMFormActivity form = Robolectric.buildActivity(MAMFormActivity.class,
                shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
        ViewGroup content = (ViewGroup) form.getWindow().getDecorView();
        await(() -> find(content, "访客登记") != null);
        draw(form, "mamform-policies");
        find(content, "访客登记").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        type(content, "name", "李娜");
        type(content, "mobile", "13912345678");
        draw(form, "mamform-form");

        find(content, "申请").performClick();
        await(() -> find(content, "提交") != null);
        System.out.println("server kept: " + server.submissions(softToken));
        EditText codeField = null;
        for (View v : all(content)) {
            if (v instanceof EditText && "请输入授权验证码".contentEquals(((EditText) v).getHint())) {
                codeField = (EditText) v;
            }
        }
        codeField.setText(server.code(server.auditSid(softToken)));
        draw(form, "mamform-code");
        find(content, "提交").performClick();
        confirm("您已经完成了身份认证");
        shadowOf(browser).receiveResult(start, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        printPage();
    }

    /**
     * The device's media provider, as far as Android asks it when a camera is started for a file
     * (it scans the file and gives the Uri the camera is to write to: here the file's own).
     */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    /** As the camera app does: writes a picture where it is asked to, then answers. */
    private void takePhoto(PolicyInfoActivity info, ImageView photo) throws Exception {
        photo.performClick();
        Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
        File out = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(70, 130, 90));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Waits for the screen's dialog with that message and taps its 确定. */
    private void confirm(String message) throws Exception {
        await(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && shadowOf(dialog).getMessage() != null
                    && shadowOf(dialog).getMessage().toString().contains(message);
        });
        System.out.println("dialog: " + message);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void printPage() {
        shadowOf(Looper.getMainLooper()).idle();
        EBrowserView view = browser.getBrowserView();
        System.out.println("page received: " + shadowOf(view).getLastLoadedUrl());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("the screen did not get there");
        }
    }

    /** The form view whose tag names that input. */
    private static View field(ViewGroup form, String inputName) {
        for (View v : all(form)) {
            if (v.getTag() instanceof String && ((String) v.getTag()).matches("(\\d;)?" + inputName + ";.*")) {
                return v;
            }
        }
        throw new AssertionError("no field " + inputName);
    }

    private static void type(ViewGroup form, String inputName, String text) {
        ((EditText) field(form, inputName)).setText(text);
    }

    private static void clickText(ViewGroup group, String text) {
        find(group, text).performClick();
    }

    private static View find(ViewGroup group, String text) {
        for (View v : all(group)) {
            if (v instanceof TextView && !(v instanceof EditText) && v.isShown()
                    && text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        return null;
    }

    private static java.util.List<View> all(View root) {
        java.util.List<View> views = new java.util.ArrayList<>();
        views.add(root);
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

    private static void draw(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn: " + file);
    }
}
