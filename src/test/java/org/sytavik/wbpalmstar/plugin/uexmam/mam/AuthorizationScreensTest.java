/*
 * Drives the MAM authorization screens inside a Robolectric widget set up by EngineHost, against a
 * MamServer started fresh for each test. Each test opens PolicyActivity, PolicyInfoActivity or
 * MAMFormActivity with the widget's soft token and an optional "auditType" extra, then fills and
 * taps the screen. It checks what reached the server, the toasts and dialogs shown, and the
 * "result" extra each screen finishes with: 1 when authorized, 0 or -2 otherwise. The awaits run
 * the main looper while the server's answers arrive, so each step only goes on once the screen has
 * reached the state it waits for.
 */
package org.sytavik.wbpalmstar.plugin.uexmam.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.await;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.click;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.confirm;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.dialog;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.field;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.idle;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.open;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.text;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.Device;
import org.sytavik.wbpalmstar.plugin.uexmam.EngineHost;
import org.sytavik.wbpalmstar.plugin.uexmam.MamServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationScreensTest {

    private MamServer server;
    private EngineHost host;
    private EBrowserActivity browser;
    private String softToken;

    @Before
    public void startApp() throws Exception {
        server = new MamServer();
        Device.storageAndMemory();
        Device.mediaProvider();
        // The widget's app id, key and name are what the soft token and the server's records for
        // this test are derived from.
        host = new EngineHost(EngineHost.widget("11329562", "key", "main"));
        browser = host.browser;
        // Every screen in these tests is started with this token, and the server is queried with
        // it.
        softToken = host.softToken();
    }

    @After
    public void stopApp() {
        // host.stop resets AnalyticsAgent.mam, a static, so the next test starts with it off
        // again.
        host.stop();
        server.stop();
    }

    @Test
    public void policyFormWithCodeAuthorizesAndSendsThePhoto() throws Exception {
        Intent start = new Intent(browser, PolicyActivity.class).putExtra("SoftToken", softToken);
        // The form is reached through the browser with request code 7, so the result can be passed
        // back up to it at the end.
        PolicyActivity policy = host.startForResult(PolicyActivity.class, start, 7);
        PolicyInfoActivity info = openPolicy(policy, "员工认证");
        fill(info, "13800138000", "zhang@example.com");
        Device.takePhoto(info, field(info, "badge"));
        click(info, "activeButton");
        await(() -> info.findViewById(EUExUtil.getResIdID("lvRelativeLayout")).isShown());
        // The first and only submission for this token; its text inputs land in fields and its
        // photo in files by input name.
        MamServer.Submission sent = server.submissions(softToken).get(0);
        assertEquals("员工认证", sent.fields.get("policyName"));
        assertTrue(sent.files.get("badge").length > 0);

        enterCode(info, server.code(server.auditSid(softToken)));
        confirm("您已经完成了身份认证");
        Intent result = shadowOf(info).getResultIntent();
        assertEquals(1, result.getIntExtra("result", 0));
        // Results are passed up the chain by hand, from the form to the policy list and then to
        // the browser, because Robolectric does not deliver them; only then does the browser's
        // handler write the callback to the page.
        shadowOf(policy).receiveResult(info.getIntent(), Activity.RESULT_OK, result);
        shadowOf(browser).receiveResult(start, Activity.RESULT_OK, shadowOf(policy).getResultIntent());
        String id = result.getStringExtra("authorizeID");
        assertTrue(id.startsWith("AUTH-"));
        assertEquals("javascript:uexDataAnalysis.cbGetAuthorizeID(0,0,'" + id + "')", host.page());
        host.plugin.getUserInfo(new String[0]);
        assertTrue(host.page().contains("\"authPolicy\":\"员工认证\""));
        // A second getUserInfo right after the first is expected to report status 1 with an empty
        // payload.
        host.plugin.getUserInfo(new String[0]);
        assertEquals("javascript:uexDataAnalysis.cbGetUserInfo(0,1,'')", host.page());
    }

    @Test
    public void policyFormRefusesBadValuesAndWrongCode() throws Exception {
        PolicyInfoActivity info = openPolicy(openPolicyActivity(null), "员工认证");
        // Each row holds the mobile, the email and the toast expected. The first row's name is
        // cleared after fill. The last row is valid text but no photo has been taken yet, so the
        // badge check is what refuses it.
        String[][] cases = { { "", "li@example.com", "姓名不能为空!" }, { "12345678901", "li@example.com", "手机不是有效的手机号码!" },
                { "13800138000", "li@example", "邮箱不是有效的邮箱地址!" }, { "13800138000", "li@example.com", "工牌照片不是有效的图片地址!" } };
        for (String[] c : cases) {
            fill(info, c[0], c[1]);
            if (c[0].isEmpty()) {
                ((EditText) field(info, "name")).setText("");
            }
            click(info, "activeButton");
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) field(info, "staffNo")).setText("10a");
        click(info, "activeButton");
        assertEquals("工号必须为数字!", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts may have reached the server.
        assertTrue(server.submissions(softToken).isEmpty());

        fill(info, "13800138000", "li@example.com");
        Device.takePhoto(info, field(info, "badge"));
        click(info, "activeButton");
        await(() -> info.findViewById(EUExUtil.getResIdID("lvRelativeLayout")).isShown());
        String code = server.code(server.auditSid(softToken));
        // Drops the first digit and appends one that differs from it, so the length is kept but
        // the value always changes. For example, 4821 becomes 8219 and 9123 becomes 1230; an
        // all-same code such as 7777 becomes 7779.
        enterCode(info, code.substring(1) + (code.charAt(0) == '9' ? '0' : '9'));
        // A wrong code ends the screen on its own, with result -2 and no dialog to confirm.
        await(() -> info.isFinishing());
        assertEquals(-2, shadowOf(info).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void passivePasswordAuthorizesInOneStepAndReopeningConfirmsWithOneDialog() throws Exception {
        PolicyActivity policy = openPolicyActivity("Passive");
        EditText password = policy.findViewById(EUExUtil.getResIdID("passiveEditText"));
        // 15 digits, one short, so the length rule is hit before anything reaches the server.
        password.setText("123456789012345");
        click(policy, "passiveButton");
        assertEquals("认证密码必须为16位数字!", ShadowToast.getTextOfLatestToast());
        // 16 digits that are not the server's password, which gives the failure dialog instead of
        // a toast.
        password.setText("1234567890123456");
        click(policy, "passiveButton");
        confirm("您的认证失败，请重新提交申请！");
        password.setText(server.passivePassword(softToken));
        click(policy, "passiveButton");
        confirm("您已经完成了身份认证");
        assertEquals(1, shadowOf(policy).getResultIntent().getIntExtra("result", 0));

        // Opening the list again after a success must show the completion dialog once, even though
        // the list also loads its policies.
        ViewGroup list = openPolicyActivity(null).findViewById(EUExUtil.getResIdID("policyRelativeLayout"));
        await(() -> dialog().startsWith("您已经完成了身份认证") && list.getChildCount() > 0);
        int shown = 0;
        // Counts only dialogs still on screen, since getShownDialogs also keeps ones already
        // dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, shown);
    }

    @Test
    public void directAuditWaitsForTheOperatorsApproval() throws Exception {
        PolicyInfoActivity info = submitDirect();
        server.approve(server.auditSid(softToken));
        confirm("您已经完成了身份认证");
        assertEquals(1, shadowOf(info).getResultIntent().getIntExtra("result", 0));
    }

    @Test
    public void directAuditDeniedShowsTheFailureDialog() throws Exception {
        PolicyInfoActivity info = submitDirect();
        server.deny(server.auditSid(softToken));
        await(() -> dialog().startsWith("认证失败，是否重新认证？"));
        // The negative button ends the screen with 0; the default of -1 tells an absent extra
        // apart from that 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, shadowOf(info).getResultIntent().getIntExtra("result", -1));
    }

    @Test
    public void mamFormEnrolsWithCodeAndTellsTheFinishCallback() throws Exception {
        // A one-element array so the lambda can set a flag the test reads afterwards.
        boolean[] told = new boolean[1];
        MAMFormActivity.setFinishCallback(() -> told[0] = true);
        MAMFormActivity form = open(MAMFormActivity.class, new Intent(browser, MAMFormActivity.class)
                .putExtra("SoftToken", softToken).putExtra("auditType", "Active"));
        // This form's entries are found by their visible text rather than by resource id.
        ViewGroup content = (ViewGroup) form.getWindow().getDecorView();
        await(() -> text(content, "访客登记") != null);
        text(content, "访客登记").performClick();
        idle();
        ((EditText) field(form, "name")).setText("李娜");
        ((EditText) field(form, "mobile")).setText("13912345678");
        text(content, "申请").performClick();
        await(() -> text(content, "提交") != null);
        assertEquals("访客登记", server.submissions(softToken).get(0).fields.get("policyName"));
        // The code box is the only shown EditText at this stage, so it is filled by scanning
        // instead of by id.
        for (View v : views(content)) {
            if (v instanceof EditText && v.isShown()) {
                ((EditText) v).setText(server.code(server.auditSid(softToken)));
            }
        }
        text(content, "提交").performClick();
        long slowest = 0;
        // Up to 500 rounds of 20 ms, about 10 s, timing each looper run. If the server wait ran on
        // the main thread, a single idle would last for seconds.
        for (int i = 0; i < 500 && !dialog().startsWith("您已经完成了身份认证"); i++) {
            long start = System.nanoTime();
            idle();
            slowest = Math.max(slowest, System.nanoTime() - start);
            Thread.sleep(20);
        }
        // getSid waits 3 s before it asks the server; the screen keeps running meanwhile.
        assertTrue(slowest < 2_000_000_000L);
        confirm("您已经完成了身份认证");
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("result", 0));
        assertTrue(shadowOf(form).getResultIntent().getStringExtra("authorizeID").startsWith("AUTH-"));
        assertTrue(told[0]);
        // Clears the static callback so later tests don't trip it; this line is reached only if
        // every assertion above passed.
        MAMFormActivity.setFinishCallback(null);
    }

    @Test
    public void mamFormPassivePanelAuthorizesAndBackAsksFirst() throws Exception {
        MAMFormActivity form = open(MAMFormActivity.class, new Intent(browser, MAMFormActivity.class)
                .putExtra("SoftToken", softToken).putExtra("auditType", "Passive"));
        ViewGroup content = (ViewGroup) form.getWindow().getDecorView();
        // Back is sent as a key down followed by an up, which must raise the "提示" dialog rather
        // than close the form.
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        form.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog().startsWith("提示") && !form.isFinishing());
        // The negative choice dismisses the prompt and leaves the form open for the password.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        for (View v : views(content)) {
            if (v instanceof EditText && v.isShown()) {
                ((EditText) v).setText(server.passivePassword(softToken));
            }
        }
        text(content, "提交").performClick();
        confirm("您已经完成了身份认证");
        assertEquals(1, shadowOf(form).getResultIntent().getIntExtra("result", 0));
    }

    /**
     * Sends a Direct-audit form for "访客登记" and returns while its review is pending on the server.
     */
    private PolicyInfoActivity submitDirect() throws Exception {
        PolicyInfoActivity info = openPolicy(openPolicyActivity("Direct"), "访客登记");
        ((EditText) field(info, "name")).setText("李娜");
        ((EditText) field(info, "mobile")).setText("13912345678");
        // Unlike click, this doesn't idle the looper; the loop below only sleeps, for up to 200 ×
        // 20 ms = 4 s, until the server has a sid. It returns even if none appeared.
        info.findViewById(EUExUtil.getResIdID("activeButton")).performClick();
        // The operator decides before the screen's first poll, so it need not wait 10 s to ask again.
        for (int i = 0; i < 200 && server.auditSid(softToken) == null; i++) {
            Thread.sleep(20);
        }
        return info;
    }

    /**
     * auditType may be null, which sends the extra with a null value.
     */
    private PolicyActivity openPolicyActivity(String auditType) throws Exception {
        return open(PolicyActivity.class, new Intent(browser, PolicyActivity.class)
                .putExtra("SoftToken", softToken).putExtra("auditType", auditType));
    }

    /**
     * Waits until the named policy is listed, taps it, and builds the PolicyInfoActivity from the
     * intent the list started for a result.
     */
    private PolicyInfoActivity openPolicy(PolicyActivity policy, String name) throws Exception {
        ViewGroup list = policy.findViewById(EUExUtil.getResIdID("policyRelativeLayout"));
        await(() -> text(list, name) != null);
        text(list, name).performClick();
        return open(PolicyInfoActivity.class, shadowOf(policy).getNextStartedActivityForResult().intent);
    }

    /**
     * Name, staff number and password are fixed valid values; only mobile and email vary per case.
     * Inputs are found by their tags through field.
     */
    private static void fill(Activity info, String mobile, String email) {
        String[][] values = { { "name", "张伟" }, { "staffNo", "100234" }, { "mobile", mobile },
                { "email", email }, { "password", "s3cret" } };
        for (String[] v : values) {
            ((EditText) field(info, v[0])).setText(v[1]);
        }
    }

    /**
     * Types the code into the code box and taps its button, idling the looper after the tap.
     */
    private static void enterCode(PolicyInfoActivity info, String code) {
        ((EditText) info.findViewById(EUExUtil.getResIdID("lvRelative_edittext"))).setText(code);
        click(info, "lvRelative_Button");
    }

    @Test
    public void policyFormTakesThePhotoWhenRecreatedWhileTheCameraIsOpen() throws Exception {
        Intent form = openPolicy(openPolicyActivity(null), "员工认证").getIntent();
        // A second instance is built from the form's intent so that its controller can recreate
        // it.
        ActivityController<PolicyInfoActivity> screen = Robolectric.buildActivity(PolicyInfoActivity.class, form).setup();
        field(screen.get(), "badge").performClick();
        Intent capture = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The photo is written to the EXTRA_OUTPUT path before the screen is recreated, as the
        // camera app would.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), Device.jpeg(Color.BLUE));
        PolicyInfoActivity info = screen.recreate().get();
        // The result carries no data, so the path must come from the state kept across recreate;
        // the tag then ends in that file's name.
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(String.valueOf(field(info, "badge").getTag()).matches("badge;工牌照片;.+\\.jpg"));
    }
}
