/*
 * Drives the door-lock screen through one open-and-reopen cycle under Robolectric. openTheDoor
 * enables a shadow Bluetooth adapter, starts QrActivity with a lock card and a code, and swaps in
 * a surface holder from frames that records each drawn frame. It then advances the main looper and
 * fires LE scan callbacks by hand to move the screen from flashing to connecting and sending. text
 * and click reach views by resource name through EUExUtil.getResIdID, which is initialised at the
 * start of the test. received reads back what reached the lock's socket, and waitFor polls a
 * condition while moving both clocks.
 */
package com.example.qrcodelockdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.example.model.LockCardInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * Opens the door-lock screen as Android does for the engine, with Bluetooth on: Robolectric's
 * Bluetooth shadows stand in for the radio and for a lock named "GMT-LOCK", and a surface holder
 * that shows each frame for 2 ms and notes it (1 light, 0 dark) stands in for the screen behind the SurfaceView. Presses
 * the screen's buttons, prints what the lock received and draws target/screens/door_lock.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class QrActivityExample {

    @Test
    public void openTheDoor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // EUExUtil is initialised with the application before any getResIdID lookup below and
        // before the activity is built.
        EUExUtil.init(app);
        // The LE feature and the enabled adapter are set before setup() runs the activity's
        // lifecycle, so both already hold during its create and resume.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // This one device object is later passed to onLeScan and to received, so the bytes read
        // back come from the socket of the device the screen was handed.
        BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lock).setName("GMT-LOCK");

        // The card reaches the activity as an intent extra under QrActivity.LOCK_PARAM, which
        // needs LockCardInfo to be Serializable or Parcelable for that putExtra overload.
        LockCardInfo card = new LockCardInfo();
        card.doorPassword = "135790";
        card.buildingPassword = "2468";
        Intent intent = new Intent(app, QrActivity.class).putExtra("code", "00,01,10,11")
                .putExtra("qrCode", "OPEN-0042").putExtra(QrActivity.LOCK_PARAM, card);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views and fragment exist when get() returns.
        QrActivity activity = Robolectric.buildActivity(QrActivity.class, intent).setup().get();
        // StringBuffer's methods are synchronized, so the holder can append while this thread
        // reads length and substring.
        StringBuffer frames = new StringBuffer();
        // The holder is replaced only after setup, so any frame drawn earlier goes to the
        // activity's own holder and is not counted.
        activity.holder = frames(frames);
        // Its tx_packet field is polled below: the waits expect 1 after the first send and 2 after
        // the second.
        BluetFragment fragment = (BluetFragment) activity.getFragmentManager()
                .findFragmentById(EUExUtil.getResIdID("plugin_uexdoor_containr"));
        View qrImage = activity.findViewById(EUExUtil.getResIdID("plugin_uexdoor_im_qrcode"));
        System.out.println("opened: " + text(activity, "plugin_uexdoor_tv_title") + " | "
                + text(activity, "plugin_uexdoor_btn_gate_pwd") + " | " + text(activity, "plugin_uexdoor_btn_unit_pwd")
                + " | light button " + text(activity, "plugin_uexdoor_btn_lightControl")
                + " | Bluetooth: " + text(activity, "plugin_uexdoor_title"));

        // The code flashes 200 ms after the start, at full brightness.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // This is read after 250 ms of looper time, just past the 200 ms start of the flash.
        System.out.println("flashing: QR image shown " + qrImage.isShown() + ", brightness "
                + activity.getWindow().getAttributes().screenBrightness + ", light button "
                + text(activity, "plugin_uexdoor_btn_lightControl"));
        // The QR image showing again is taken as the end of a flash pass.
        waitFor(qrImage::isShown);
        // substring(0, 16) prints the first 16 recorded frames and throws
        // StringIndexOutOfBoundsException if fewer than 16 were drawn.
        System.out.println("flashed " + frames.length() + " frames, one pass: " + frames.substring(0, 16)
                + "; then light button " + text(activity, "plugin_uexdoor_btn_lightControl")
                + ", brightness " + activity.getWindow().getAttributes().screenBrightness);

        // The lock answers the scan; the screen connects and sends the qrCode.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
        // The onLeScan call above goes to the screen's single registered scan callback;
        // getSingleLeScanCallback throws unless exactly one is registered.
        waitFor(() -> fragment.tx_packet == 1);
        System.out.println("lock received: " + received(lock) + "; Bluetooth: " + text(activity, "plugin_uexdoor_title"));

        // The light button flashes the code again and opens by Bluetooth again.
        ShadowBluetoothDevice.reset(); // a fresh socket for the next connection
        // click idles the main looper after performClick, so work the button posts has run before
        // its text is read.
        click(activity, "plugin_uexdoor_btn_lightControl");
        System.out.println("light button pressed: " + text(activity, "plugin_uexdoor_btn_lightControl"));
        // The press has to start a new scan; onLeScan is called only once exactly one callback is
        // registered, since getSingleLeScanCallback needs exactly one.
        waitFor(() -> shadowOf(adapter).getLeScanCallbacks().size() == 1);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
        waitFor(() -> fragment.tx_packet == 2);
        System.out.println("lock received again: " + received(lock));
        waitFor(qrImage::isShown);
        System.out.println("flashed " + frames.length() + " frames in all; light button "
                + text(activity, "plugin_uexdoor_btn_lightControl"));

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with NATIVE graphics mode the drawing
        // produces real pixels, written as a PNG at quality 100.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The directory is relative to the working directory, and mkdirs' result is not checked.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/door_lock.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("drawn: target/screens/door_lock.png");

        // isFinishing is read right after the click has idled the looper.
        click(activity, "plugin_uexdoor_title_back");
        System.out.println("title's back pressed, closing: " + activity.isFinishing());
    }

    /** A surface holder that shows each frame for 2 ms and notes its colour: 1 light, 0 dark. */
    static SurfaceHolder frames(StringBuffer frames) {
        // Only drawColor is overridden, and super is not called, so nothing is painted: opaque
        // white 0xffffffff is recorded as '1' and every other colour as '0'.
        Canvas canvas = new Canvas() {
            @Override
            public void drawColor(int color) {
                frames.append(color == 0xffffffff ? '1' : '0');
            }
        };
        // A dynamic proxy answers every SurfaceHolder call. Any lockCanvas overload returns the
        // same recording canvas, unlockCanvasAndPost sleeps 2 ms on the calling thread, and every
        // other method returns null.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        Thread.sleep(2); // a frame's time on the screen
                    }
                    return method.getName().equals("lockCanvas") ? canvas : null;
                });
    }

    private static String text(QrActivity activity, String id) {
        // The view must be a TextView or the cast throws ClassCastException.
        return ((TextView) activity.findViewById(EUExUtil.getResIdID(id))).getText().toString();
    }

    private static void click(QrActivity activity, String id) {
        activity.findViewById(EUExUtil.getResIdID(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String received(BluetoothDevice lock) throws Exception {
        // The sink holds what the screen wrote to the socket's output stream.
        InputStream sink = shadowOf(lock.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        // Only bytes already available are read, without blocking, and they are decoded with the
        // platform's default charset.
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 20 ms of real time, letting other threads run, and then advances the
        // main looper by 20 ms. With up to 250 rounds, the limit is about 5 s on both clocks.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The condition is checked once more after the loop, so a timeout throws AssertionError
        // instead of returning quietly.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }
}
