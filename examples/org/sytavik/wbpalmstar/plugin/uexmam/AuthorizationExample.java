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
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.await;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.field;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.idle;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.text;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.MAMFormActivity;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.PolicyActivity;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.PolicyInfoActivity;

/**
 * Each test gets a new server, device setup and EngineHost from startApp, and stopApp stops the
 * host and then the server. softToken is read once per test and is both the SoftToken extra and
 * the key for every server lookup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AuthorizationExample {

    private MamServer server;
    private EngineHost host;
    private EBrowserActivity browser;
    private String softToken;

    @Before
    public void startApp() throws Exception {
        // The server is created before Device setup and before EngineHost.
        server = new MamServer();
        Device.storageAndMemory();
        Device.mediaProvider();
        host = new EngineHost(EngineHost.widget("11329562", "demo-app-key", "demo"));
        browser = host.browser;
        softToken = host.softToken();
    }

    @After
    public void stopApp() {
        host.stop();
        server.stop();
    }

    @Test
    public void policyScreens() throws Exception {
        Intent start = new Intent(browser, PolicyActivity.class).putExtra("SoftToken", softToken)
                .putExtra("auditType", "All").putExtra("authType", "Start");
        // The request code is 11 here and 12 in formScreen.
        PolicyActivity policy = host.startForResult(PolicyActivity.class, start, 11);
        ViewGroup policies = policy.findViewById(EUExUtil.getResIdID("policyRelativeLayout"));
        // The test waits until policyRelativeLayout holds at least one child before drawing or
        // tapping.
        await(() -> policies.getChildCount() > 0);
        draw(policy, "policy");

        text(policies, "员工认证").performClick();
        // Robolectric records started activities instead of launching them. The intent
        // PolicyActivity used is taken from its shadow and opened directly.
        Intent infoIntent = shadowOf(policy).getNextStartedActivityForResult().intent;
        PolicyInfoActivity info = EngineHost.open(PolicyInfoActivity.class, infoIntent);
        type(info, "name", "张伟");
        type(info, "staffNo", "100234");
        type(info, "mobile", "13800138000");
        type(info, "email", "zhang.wei@example.com");
        type(info, "password", "s3cret");
        Spinner dept = (Spinner) field(info, "dept");
        // Index 0 selects the spinner's first entry.
        dept.setSelection(0);
        Device.takePhoto(info, field(info, "badge"));
        draw(info, "policyinfo-form");

        info.findViewById(EUExUtil.getResIdID("activeButton")).performClick();
        View codePanel = info.findViewById(EUExUtil.getResIdID("lvRelativeLayout"));
        // The code panel being visible is the point at which the server has an audit to look up.
        await(() -> codePanel.isShown());
        System.out.println("server kept: " + server.submissions(softToken));
        // The verification code is read from the server by the audit sid it holds for this token
        // and typed in as the user would.
        String code = server.code(server.auditSid(softToken));
        ((EditText) info.findViewById(EUExUtil.getResIdID("lvRelative_edittext"))).setText(code);
        draw(info, "policyinfo-code");
        info.findViewById(EUExUtil.getResIdID("lvRelative_Button")).performClick();
        confirm("您已经完成了身份认证");

        // Each screen's result goes back to the one that started it.
        shadowOf(policy).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // Results go back in device order: PolicyInfoActivity's to PolicyActivity above, then
        // PolicyActivity's to the browser. Each uses the intent that started it, so the shadow can
        // match it to its request.
        shadowOf(browser).receiveResult(start, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        printPage();
        // The page is printed before and after getUserInfo, so the second line shows what that
        // call sent.
        host.plugin.getUserInfo(new String[0]);
        printPage();
    }

    @Test
    public void formScreen() throws Exception {
        Intent start = new Intent(browser, MAMFormActivity.class).putExtra("SoftToken", softToken)
                .putExtra("auditType", "Active").putExtra("authType", "Start");
        MAMFormActivity form = host.startForResult(MAMFormActivity.class, start, 12);
        ViewGroup content = (ViewGroup) form.getWindow().getDecorView();
        // This loop relies on text returning null until a view with that text exists in the
        // window.
        await(() -> text(content, "访客登记") != null);
        draw(form, "mamform-policies");
        text(content, "访客登记").performClick();
        idle();
        type(form, "name", "李娜");
        type(form, "mobile", "13912345678");
        draw(form, "mamform-form");

        text(content, "申请").performClick();
        await(() -> text(content, "提交") != null);
        System.out.println("server kept: " + server.submissions(softToken));
        // Every view is checked, so if several fields carry this hint, the last one found is used.
        EditText codeField = null;
        for (View v : views(content)) {
            if (v instanceof EditText && "请输入授权验证码".contentEquals(((EditText) v).getHint())) {
                codeField = (EditText) v;
            }
        }
        codeField.setText(server.code(server.auditSid(softToken)));
        draw(form, "mamform-code");
        text(content, "提交").performClick();
        confirm("您已经完成了身份认证");
        // Only the form's result goes back here, to the browser that started it.
        shadowOf(browser).receiveResult(start, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        printPage();
    }

    /** Waits for the screen's dialog with that message and taps its 确定. */
    private static void confirm(String message) throws Exception {
        // EngineHost.confirm returns before the message is printed, so the line appears only after
        // the dialog was handled.
        EngineHost.confirm(message);
        System.out.println("dialog: " + message);
    }

    private void printPage() {
        System.out.println("page received: " + host.page());
    }

    private static void type(Activity screen, String inputName, String text) {
        ((EditText) field(screen, inputName)).setText(text);
    }

    private static void draw(Activity activity, String name) throws Exception {
        // idle runs pending work first, so the drawing shows the screen after its posted updates.
        idle();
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
