/*
 * The host's part for the device-authorization screen Policy2Activity. With mam on (it stays off
 * in a normal run, so the example sets it), the analytics thread finds the device not authorized
 * when the app is ready and opens the screen; the example then does what a user does: picks a
 * department on the wheel, adds a photo from the gallery and one from the camera, submits the
 * form, enters a wrong and then the server's code, and hands the result back to the engine's
 * activity. It prints what the page and the authorization server received, and draws the screen
 * to target/screens/policy2-*.png.
 * Run: mvn -B test -Dtest=Policy2Example -Dsurefire.failIfNoSpecifiedTests=false
 */
package org.sytavik.wbpalmstar.plugin.uexmam;

import static org.robolectric.Shadows.shadowOf;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.await;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.idle;
import static org.sytavik.wbpalmstar.plugin.uexmam.EngineHost.tap;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.sytavik.wbpalmstar.engine.EBrowserActivity;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexmam.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexmam.mam.Policy2Activity;
import org.sytavik.wbpalmstar.plugin.uexmam.uexcamera.CustomCamera;

/**
 * Robolectric runs the class with native graphics, so draw() yields real pixels. The qualifiers
 * fix a 360x640dp screen. The CameraDevice shadow stands in for android.hardware.Camera throughout
 * the class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = Policy2Example.CameraDevice.class)
public class Policy2Example {

    /**
     * Passed as the first argument of EngineHost.widget when the engine host is built in run().
     */
    static final String APP_ID = "11329562";

    /** The camera device: Robolectric's camera shadow, its shutter giving a JPEG as a camera's does. */
    @Implements(Camera.class)
    public static class CameraDevice extends ShadowCamera {
        /**
         * This replaces takePicture. Only the jpeg callback is called, synchronously, with a JPEG
         * from Device.jpeg and a null camera argument. The shutter and raw callbacks are never
         * called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(Device.jpeg(Color.rgb(0x8E, 0x44, 0xAD)), null);
        }
    }

    /** The gallery's media provider, holding one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Path that query() reports. run() sets it before registering the provider. It is static
         * because Robolectric creates the provider instance from the class at
         * setupContentProvider.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and order are all ignored. Every query returns one
            // row with a single DATA column holding the picture path, so any URI under the
            // registered authority resolves to that file.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            cursor.addRow(new Object[] { picture });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG.
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert gives no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Policy2Activity screen;

    @Test
    public void run() throws Exception {
        ReportServer reportServer = new ReportServer();
        // Later asked for the submissions, the audit sid and the code, all keyed by the softToken
        // that the analytics thread put in the screen's intent.
        MamServer mamServer = new MamServer();
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front, so any check of the camera permission finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Device.storageAndMemory();
        // Gives code that reads the subscriber ID from TelephonyManager a fixed value.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        AnalyticsAgent.mam = true;

        EngineHost host = new EngineHost(EngineHost.widget(APP_ID, "demo-app-key", "demo"));
        EBrowserActivity browser = host.browser;
        browser.notifyAppReady();
        // The analytics thread runs off the main thread, so await polls until it has started an
        // activity for result on the browser.
        await(() -> shadowOf(browser).peekNextStartedActivityForResult() != null);
        System.out.println("progress dialog shown while asking: " + (ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                + ", dismissed since: " + !ShadowDialog.getLatestDialog().isShowing());
        IntentForResult opened = shadowOf(browser).getNextStartedActivityForResult();
        System.out.println("the analytics thread opened " + opened.intent.getComponent().getShortClassName()
                + " with " + opened.intent.getExtras());

        // Built from the same intent, so Policy2Activity sees the extras the analytics thread set.
        // setup() runs create, start, resume and visible.
        ActivityController<Policy2Activity> controller = Robolectric.buildActivity(Policy2Activity.class, opened.intent).setup();
        screen = controller.get();
        // field() returns null until the form rows exist. The wait ends once the first labelled
        // row's image view has a loaded bitmap background.
        await(() -> field("姓名") != null && icon(field("姓名")) instanceof BitmapDrawable);
        // Submitting with every field empty only produces a toast, and its text is printed.
        screen.findViewById(id("activeButton")).performClick();
        System.out.println("submit with nothing filled: " + ShadowToast.getTextOfLatestToast());

        type("姓名", "李雷");
        type("工号", "10086");
        type("手机", "13812345678");
        type("邮箱", "lilei@example.com");
        type("密码", "s3cret");

        TextView dept = (TextView) field("部门").findViewById(id("policyinfo_button"));
        dept.performClick();
        // Clicking the department row opens the picker popup and fills in a default department.
        // The wait lets that happen before the popup is looked up.
        await(() -> "研发部".equals(dept.getText().toString()));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View wheel = picker.getContentView().findViewById(id("department_picker"));
        // drag() moves a finger up by a fifth of the wheel's height. For a 300px wheel that is
        // 60px.
        drag(wheel, wheel.getHeight() / 5f);
        draw("policy2-picker", picker.getContentView());
        picker.getContentView().findViewById(id("confirm")).performClick();
        System.out.println("department picked on the wheel: " + dept.getText());

        File galleryPicture = new File(app.getFilesDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(galleryPicture)) {
            out.write(Device.jpeg(Color.rgb(0x16, 0xA0, 0x85)));
        }
        Gallery.picture = galleryPicture.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        // The first child of the file row's container is the photo slot. Its background is printed
        // after each photo to show it changed.
        View photo = ((ViewGroup) field("工牌照片").findViewById(id("policyinfo_file"))).getChildAt(0);
        photo.performClick();
        // tap() finds the sheet's entry by its text. The screen then starts an activity for
        // result, which the next line consumes. receiveResult answers it with the content URI, as
        // a gallery app would.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册");
        IntentForResult galleryRequest = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(galleryRequest.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        System.out.println("photo from the gallery (" + galleryRequest.intent.getAction() + "): " + photo.getBackground());

        photo.performClick();
        draw("policy2-sheet", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照");
        IntentForResult cameraRequest = shadowOf(screen).getNextStartedActivityForResult();
        // The camera is built from the screen's own request intent. Tapping its shutter button
        // reaches CameraDevice.takePicture, and the result code and intent it sets are copied back
        // to the screen.
        CustomCamera camera = Robolectric.buildActivity(CustomCamera.class, cameraRequest.intent).setup().get();
        tap(camera.getWindow().getDecorView(), "拍照");
        shadowOf(screen).receiveResult(cameraRequest.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        System.out.println("photo from CustomCamera (" + shadowOf(camera).getResultIntent().getData() + "): "
                + photo.getBackground());
        // No windows are passed in, so only the screen itself is drawn.
        draw("policy2-form");

        screen.findViewById(id("activeButton")).performClick();
        // The code-entry layout becomes visible only after the server has answered the submission,
        // so this waits for it.
        await(() -> screen.findViewById(id("lvRelativeLayout")).getVisibility() == View.VISIBLE);
        String softToken = opened.intent.getStringExtra("softToken");
        System.out.println("authorization server received: " + mamServer.submissions(softToken));
        draw("policy2-code");

        String code = mamServer.code(mamServer.auditSid(softToken));
        // The wrong code is picked to differ from the server's. If the server's code is "000000",
        // "111111" is entered; otherwise "000000" is.
        enterCode(code.equals("000000") ? "111111" : "000000");
        System.out.println("a wrong code: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by dismissing the alert before the second code is entered.
        idle();
        enterCode(code);
        System.out.println("the server's code " + code + ": " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Because the name ends with "done", draw() centres the alert vertically instead of
        // pinning it to the bottom.
        draw("policy2-done", ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        System.out.println("Policy2Activity finishing: " + screen.isFinishing() + ", result " + shadowOf(screen).getResultIntent().getExtras());

        // Delivers the screen's result to the browser under the original request, which is what
        // the page receives.
        shadowOf(browser).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        System.out.println("page received: " + host.page());
        host.plugin.getAuthorizeID(new String[0]);
        System.out.println("page received: " + host.page());
        // Tears down the screen alone. The next line shows the browser is not finishing as a
        // result.
        controller.pause().stop().destroy();
        System.out.println("app still running after the screen closed: " + !browser.isFinishing());

        host.stop();
        mamServer.stop();
        reportServer.stop();
    }

    /**
     * Resource ids are looked up by name at runtime through EUExUtil.getResIdID.
     */
    private static int id(String name) {
        return EUExUtil.getResIdID(name);
    }

    /** The form's row whose label is label. */
    private View field(String label) {
        ViewGroup form = (ViewGroup) screen.findViewById(id("formRelativeLayout"));
        // Only the form's direct children are scanned, and rows without a label view are skipped.
        // A row matches when its label reads exactly the given label followed by a colon.
        for (int i = 0; i < form.getChildCount(); i++) {
            TextView text = (TextView) form.getChildAt(i).findViewById(id("policyinfo_textView"));
            if (text != null && text.getText().toString().equals(label + ":")) {
                return form.getChildAt(i);
            }
        }
        // Returned when no row matches, for example before the form has been built.
        return null;
    }

    private static Object icon(View row) {
        // Returns null when the row's image view has no background yet.
        return row.findViewById(id("policyinfo_imageView")).getBackground();
    }

    private void type(String label, String text) {
        ((EditText) field(label).findViewById(id("policyinfo_edittext"))).setText(text);
    }

    private void enterCode(String code) throws InterruptedException {
        // The current alert is remembered so the wait below needs a new alert with a non-empty
        // message. Otherwise an alert left over from the previous code would end the wait at once.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) screen.findViewById(id("lvRelative_edittext"))).setText(code);
        screen.findViewById(id("lvRelative_Button")).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != before
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().length() > 0);
    }

    private static void drag(View view, float dy) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Three events at x=50 run from the view's vertical middle upward by dy over 100ms. With a
        // height of 300 and dy=60, the finger goes down at y=150 and moves and lifts at y=90.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, y - dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, y - dy, 0));
    }

    /** Draws the screen, and a window shown over it (at the bottom, or centred for a dialog). */
    private void draw(String name, View... over) throws Exception {
        // Runs pending layout and posted UI work first, so the picture shows the latest state.
        idle();
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's size, so the screen must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (View window : over) {
            // Each window first dims everything drawn so far with translucent black.
            canvas.drawColor(0x66000000);
            // Windows sit at the bottom of the screen, or centred vertically when the name ends
            // with "done". For a 1280px-tall decor and a 400px window, that gives a top of 880 or
            // 440.
            float top = name.endsWith("done") ? (decor.getHeight() - window.getHeight()) / 2f : decor.getHeight() - window.getHeight();
            canvas.translate((decor.getWidth() - window.getWidth()) / 2f, top);
            window.draw(canvas);
        }
        // The path is relative to the working directory, and missing parent directories are
        // created.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen drawn: " + file);
    }
}
