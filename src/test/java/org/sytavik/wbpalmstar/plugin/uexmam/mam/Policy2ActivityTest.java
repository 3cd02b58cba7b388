/*
 * Drives Policy2Activity under Robolectric against the local MamServer, through the EngineHost
 * helpers. Every test first calls startApp for a fresh server and engine host. It then opens the
 * screen either by the app-ready path, where browser.notifyAppReady leads to an activity started
 * for result, or directly through open. Each test works the form by its labels using field, pick
 * and click. Results are checked three ways: in the submission the server recorded, in the toast
 * or dialog the screen showed, and in the result intent, which one test hands back to the browser
 * to see the page callback.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.await;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.click;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.dialog;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.idle;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.tap;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.Device;
import org.sytavik.wbpalmstar.plugin.uexmam.EngineHost;
import org.sytavik.wbpalmstar.plugin.uexmam.MamServer;
import org.sytavik.wbpalmstar.plugin.uexmam.ReportServer;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.uexcamera.CustomCamera;

/** Policy2Activity against the authorization server stand-in, and the analytics thread opening it. */
@RunWith(RobolectricTestRunner.class)
public class Policy2ActivityTest {

    /**
     * Made anew by startApp in every test. Its recorded submissions, codes and auditSids are what
     * the assertions read.
     */
    private MamServer server;
    /**
     * JUnit makes a new instance for each test, so this stays null in the tests that start no
     * ReportServer. That is why stopApp checks it.
     */
    private ReportServer reports;
    private EngineHost host;
    private EBrowserActivity browser;
    /**
     * The device token from the host. Policy2Activity's intent carries it, and MamServer keys all
     * its per-device state by it.
     */
    private String softToken;
    /**
     * Set by open or by an activity controller. After recreate it must be replaced, because later
     * calls go to the new instance.
     */
    private Policy2Activity screen;

    /**
     * The tests use 11329562, or 11329599 for the form that also has a 职级 field. Only the two
     * tests that expect the app-ready path to start Policy2Activity pass mam as true.
     */
    private void startApp(String appId, boolean mam) throws Exception {
        server = new MamServer();
        Application app = RuntimeEnvironment.getApplication();
        // The enrolment test expects this subscriber ID back in the submission's field1.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        Device.storageAndMemory();
        AnalyticsAgent.mam = mam;
        host = new EngineHost(EngineHost.widget(appId, "key", "main"));
        browser = host.browser;
        softToken = host.softToken();
    }

    @After
    public void stopApp() {
        // MamServer binds the fixed port 18082, so it must be stopped here or the next test's
        // startApp cannot bind it.
        host.stop();
        server.stop();
        if (reports != null) {
            reports.stop();
        }
    }

    @Test
    public void unauthorizedDeviceIsSentToPolicy2ActivityAndLeavingItClosesTheApp() throws Exception {
        reports = new ReportServer();
        startApp("11329562", true);
        // Fires APP_READY to the registered listeners. The await that follows polls the shadow
        // until an activity has been started for result.
        browser.notifyAppReady();
        await(() -> shadowOf(browser).peekNextStartedActivityForResult() != null);
        // get takes the entry that peek only looked at.
        Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(Policy2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(softToken, intent.getStringExtra("softToken"));
        assertEquals("All", intent.getStringExtra("auditType"));
        assertEquals("InCourseOf", intent.getStringExtra("authType"));
        // The default of -1 makes a missing extra fail this check instead of matching the
        // constant.
        assertEquals(Policy2Activity.ACTIVE_NEEDPOST, intent.getIntExtra("activeStatus", -1));
        ActivityController<Policy2Activity> controller = Robolectric.buildActivity(Policy2Activity.class, intent).setup();
        assertTrue(!browser.isFinishing());
        // Tearing down the screen alone, with no result set, must finish the browser as well.
        controller.pause().stop().destroy();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aPhotoReturningToTheScreenMadeAnewLeavesItAndTheAppRunning() throws Exception {
        reports = new ReportServer();
        startApp("11329562", true);
        browser.notifyAppReady();
        await(() -> shadowOf(browser).peekNextStartedActivityForResult() != null);
        ActivityController<Policy2Activity> controller = Robolectric.buildActivity(Policy2Activity.class,
                shadowOf(browser).getNextStartedActivityForResult().intent).setup();
        screen = controller.get();
        // Waits for the form to load. The first child inside the photo field's policyinfo_file is
        // what opens the dialog offering 拍照.
        await(() -> field("工牌照片") != null);
        ((ViewGroup) field("工牌照片").findViewById(id("policyinfo_file"))).getChildAt(0).performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The camera activity is not run. Instead the test writes a gray JPEG to the photoPath the
        // screen chose, as the camera would.
        File picture = new File(camera.getStringExtra("photoPath"));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Device.jpeg(Color.GRAY));
        }
        // the screen is made anew (turned, or its process killed) while the camera is open
        screen = controller.recreate().get();
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The form must reappear on the new instance, and neither activity may finish once the
        // result arrives.
        await(() -> field("工牌照片") != null);
        assertTrue(!screen.isFinishing() && !browser.isFinishing());
    }

    @Test
    public void enrolmentWithPickerAndPhotoEndsWithTheAuthorizeId() throws Exception {
        startApp("11329562", false);
        Intent start = open(null);
        await(() -> field("姓名") != null);
        // Submitting the empty form must stop at the first required field, 姓名, with a toast.
        click(screen, "activeButton");
        assertEquals("姓名不能为空!", ShadowToast.getTextOfLatestToast());
        // Each label is matched by field, which adds the colon the form shows.
        String[][] values = { { "姓名", "李雷" }, { "工号", "10086" }, { "手机", "13812345678" },
                { "邮箱", "lilei@example.com" }, { "密码", "s3cret" } };
        for (String[] v : values) {
            ((EditText) field(v[0]).findViewById(id("policyinfo_edittext"))).setText(v[1]);
        }
        // The returned button is checked again after submission, to show the picked department was
        // kept.
        TextView dept = pick("部门", "研发部");
        View photo = ((ViewGroup) field("工牌照片").findViewById(id("policyinfo_file"))).getChildAt(0);
        photo.performClick();
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CustomCamera.class.getName(), camera.getComponent().getClassName());
        File picture = new File(camera.getStringExtra("photoPath"));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(Device.jpeg(Color.GRAY));
        }
        // Answers the camera request with RESULT_OK and the file's Uri as data.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        click(screen, "activeButton");
        // The verification panel lvRelativeLayout must show after the submission is accepted.
        await(() -> screen.findViewById(id("lvRelativeLayout")).isShown());
        // get(0) is the only submission, since this test's server is fresh.
        MamServer.Submission sent = server.submissions(softToken).get(0);
        assertEquals("员工认证", sent.fields.get("policyName"));
        assertEquals("研发部", sent.fields.get("dept"));
        assertEquals("460001234567890", sent.fields.get("field1"));
        assertTrue(sent.files.get("badge").length > 0);
        assertEquals("研发部", dept.getText().toString());

        String code = server.code(server.auditSid(softToken));
        // Moves the first digit to the end, replaced by 9, or by 0 when it was 9: 123456 gives
        // 234569, and 999999 gives 999990. For the two codes to match, all six digits of both
        // would have to equal the first digit, yet the added digit never does. So the entered code
        // is always wrong.
        enterCode(code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        confirm("验证码错误，请重新输入");
        enterCode(code);
        confirm("认证成功");
        // A result of 1 means success. The default 0 makes a missing extra fail.
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(1, result.getIntExtra("result", 0));
        String id = result.getStringExtra("authorizeID");
        // MamServer makes authorize IDs as AUTH- followed by uppercase hex.
        assertTrue(id.startsWith("AUTH-"));
        // Hands the result back under the intent open started. EBrowserActivity passes results on
        // to its view's plug-in objects, and the page must then get cbGetAuthorizeID with opId 0,
        // dataType 0 and the ID.
        shadowOf(browser).receiveResult(start, Activity.RESULT_OK, result);
        assertEquals("javascript:uexDataAnalysis.cbGetAuthorizeID(0,0,'" + id + "')", host.page());
    }

    @Test
    public void passivePasswordMustBeTheSixteenDigitsTheServerIssued() throws Exception {
        startApp("11329562", false);
        open("Passive");
        EditText password = screen.findViewById(id("passiveEditText"));
        // Fifteen digits, one short of sixteen, must be refused with a toast.
        password.setText("123456789012345");
        click(screen, "passiveButton");
        assertEquals("认证密码必须为16位数字!", ShadowToast.getTextOfLatestToast());
        // Sixteen digits pass the length check, and the server's comparison must then reject them
        // for the failure dialog to show.
        password.setText("1234567890123456");
        click(screen, "passiveButton");
        confirm("您的认证失败，请重新提交申请！");
        // The password the server holds for this device, the same one it checks the MD5 against.
        password.setText(server.passivePassword(softToken));
        click(screen, "passiveButton");
        confirm("认证成功");
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void directAuditWaitsForTheOperator() throws Exception {
        startApp("11329562", false);
        open("Direct");
        ViewGroup policies = screen.findViewById(id("policyRelativeLayout"));
        // Waits until more than two children exist. The loop then clicks each child whose tag
        // contains 访客登记.
        await(() -> policies.getChildCount() > 2);
        for (int i = 0; i < policies.getChildCount(); i++) {
            if (String.valueOf(policies.getChildAt(i).getTag()).contains("访客登记")) {
                policies.getChildAt(i).performClick();
            }
        }
        ((EditText) field("姓名").findViewById(id("policyinfo_edittext"))).setText("李娜");
        ((EditText) field("手机").findViewById(id("policyinfo_edittext"))).setText("13912345678");
        click(screen, "activeButton");
        // A non-null auditSid means MamServer has recorded the submission, whose decision starts
        // as waitting.
        await(() -> server.auditSid(softToken) != null);
        // Once the main looper is idle, the screen must still be open, waiting on the operator.
        idle();
        assertTrue(!screen.isFinishing());
        // After approval, the device's next atWithoutPwd gets an access token, and only then may
        // the success dialog appear.
        server.approve(server.auditSid(softToken));
        confirm("认证成功");
        assertEquals(1, shadowOf(screen).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void eachChoiceFieldGetsItsOwnPicker() throws Exception {
        startApp("11329599", false);
        open(null);
        await(() -> field("职级") != null);
        TextView dept = pick("部门", "研发部");
        TextView level = pick("职级", "初级");
        // Each button shows its own list's first choice, so one picker's choice did not land on
        // the other field.
        assertEquals("研发部", dept.getText().toString());
        assertEquals("初级", level.getText().toString());
    }

    /** Opens the screen as the analytics thread does and waits for its form or passive panel. */
    private Intent open(String auditType) {
        // open(null) sends a null auditType. activeStatus 1 and wData are sent as the analytics
        // thread sends them.
        Intent intent = new Intent(browser, Policy2Activity.class).putExtra("softToken", softToken)
                .putExtra("auditType", auditType).putExtra("activeStatus", 1).putExtra("wData", host.wd);
        // Request code 5. The enrolment test later hands the returned intent to the browser's
        // receiveResult.
        screen = host.startForResult(Policy2Activity.class, intent, 5);
        return intent;
    }

    /** Opens a choice field's picker, waits for its list and takes the first choice with 确定. */
    private TextView pick(String label, String first) throws Exception {
        TextView button = field(label).findViewById(id("policyinfo_button"));
        button.performClick();
        // The button's text changing to the first choice shows that the list has loaded.
        await(() -> first.equals(button.getText().toString()));
        // The latest PopupWindow is taken, so this must run right after the click that opened the
        // picker.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(id("confirm")).performClick();
        return button;
    }

    private View field(String label) {
        ViewGroup form = screen.findViewById(id("formRelativeLayout"));
        for (int i = 0; i < form.getChildCount(); i++) {
            TextView text = form.getChildAt(i).findViewById(id("policyinfo_textView"));
            // A form with no matching label gives null, which the await loops poll on.
            if (text.getText().toString().equals(label + ":")) {
                return form.getChildAt(i);
            }
        }
        return null;
    }

    private void enterCode(String code) {
        ((EditText) screen.findViewById(id("lvRelative_edittext"))).setText(code);
        click(screen, "lvRelative_Button");
    }

    private static int id(String name) {
        // EUExUtil must have been initialised, as EBrowserActivity.onCreate does, before it can
        // resolve a name.
        return EUExUtil.getResIdID(name);
    }

    /** Waits for the dialog with just that message and taps its 确定. */
    private static void confirm(String message) throws Exception {
        // The whole message is compared, so a dialog with any other text keeps the wait going.
        await(() -> message.equals(dialog()));
        EngineHost.confirm(message);
    }
}
