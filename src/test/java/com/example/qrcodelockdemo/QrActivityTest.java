/*
 * Robolectric tests of QrActivity, a screen that flashes a code as light frames on a SurfaceView,
 * shows two passwords, and sends the qrCode string to a lock over Bluetooth through a
 * BluetFragment. start builds the activity from an intent that carries the code, the qrCode
 * "OPEN-7" and a LockCardInfo with both passwords. startWithBluetooth first turns on the BLE
 * feature and the adapter. Flashing is watched by swapping the activity's holder for a proxy whose
 * canvas records each drawColor. waitFor mixes real sleeps with looper time, because frames are
 * drawn off the test thread.
 */
package com.example.qrcodelockdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.example.model.LockCardInfo;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@RunWith(RobolectricTestRunner.class)
public class QrActivityTest {
    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        EUExUtil.init(app);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    @Test
    public void codeFlashesPairByPairAtFullBrightnessThenRestores() throws Exception {
        // The whole flash run for this code is 640 frames (40 × 16).
        QrActivity activity = start("00,01,10,11").get();
        StringBuffer frames = new StringBuffer();
        String[] atFirstFrame = new String[1];
        // When the first frame is drawn, brightness is already 1.0 and the code image is hidden;
        // both are captured at that moment.
        activity.holder = surface(frames, 0, () -> atFirstFrame[0] = brightness(activity) + " "
                + view(activity, "plugin_uexdoor_im_qrcode").getVisibility());
        // Advances the looper 200 ms so that delayed posts run.
        idleFor(200);
        waitFor(() -> view(activity, "plugin_uexdoor_im_qrcode").isShown());
        assertEquals("1.0 " + View.GONE, atFirstFrame[0]);
        assertEquals(40 * 16, frames.length());
        assertEquals("1010011011000000", frames.substring(0, 16));
        // After the run, brightness is back at -1, the window value for no override, and the code
        // image shows again.
        assertEquals(-1f, brightness(activity), 0);
        assertEquals("光控开门", text(activity, "plugin_uexdoor_btn_lightControl"));
    }

    @Test
    public void lightButtonStopsTheFlashingAndStartsItAgain() throws Exception {
        QrActivity activity = start("01").get();
        StringBuffer frames = new StringBuffer();
        // One ms per frame, so the flashing is still running when the button is pressed.
        activity.holder = surface(frames, 1, () -> { });
        idleFor(200);
        waitFor(() -> frames.length() > 0);
        click(activity, "plugin_uexdoor_btn_lightControl");
        assertEquals("光控开门", text(activity, "plugin_uexdoor_btn_lightControl"));
        assertEquals(-1f, brightness(activity), 0);
        // Waits until the frame count stops growing across 100 ms, so drawing has stopped.
        int stopped;
        do {
            stopped = frames.length();
            Thread.sleep(100);
        } while (frames.length() != stopped);
        // The count stopped before 280 (40 × 7) frames, one full run for this code. The second
        // press then adds exactly one more full run.
        assertTrue(stopped < 40 * 7);
        idleFor(0);
        click(activity, "plugin_uexdoor_btn_lightControl");
        assertEquals("关闭", text(activity, "plugin_uexdoor_btn_lightControl"));
        assertEquals(1f, brightness(activity), 0);
        waitFor(() -> view(activity, "plugin_uexdoor_im_qrcode").isShown());
        assertEquals(stopped + 40 * 7, frames.length());
    }

    @Test
    public void lightButtonWithoutCodeDoesNotLeaveFullBrightness() {
        // With no code there is nothing to flash; the label still changes on the press, but
        // brightness stays at -1.
        QrActivity activity = start(null).get();
        idleFor(200);
        waitFor(() -> view(activity, "plugin_uexdoor_im_qrcode").isShown());
        click(activity, "plugin_uexdoor_btn_lightControl");
        assertEquals("关闭", text(activity, "plugin_uexdoor_btn_lightControl"));
        assertEquals(-1f, brightness(activity), 0);
    }

    @Test
    public void passwordsShowOnTheirButtons() {
        QrActivity activity = start("01").get();
        // Each button shows fixed label text followed by the password from the LockCardInfo.
        assertEquals("大门密码：1357", text(activity, "plugin_uexdoor_btn_gate_pwd"));
        assertEquals("单元门密码：2468", text(activity, "plugin_uexdoor_btn_unit_pwd"));
        assertTrue(view(activity, "plugin_uexdoor_btn_unit_pwd").isShown());
    }

    @Test
    public void bluetoothSendsTheQrCodeToTheLockAndAgainOnTheLightButton() throws Exception {
        QrActivity activity = startWithBluetooth().get();
        // The fragment is only present when BLE is supported and the adapter is on.
        BluetFragment fragment = fragment(activity);
        BluetoothDevice phone = adapter.getRemoteDevice("00:11:22:33:44:01");
        shadowOf(phone).setName("Phone");
        BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(lock).setName("GMT-7");
        // Two devices are found. The lock's socket receives the qrCode extra, and tx_packet, the
        // count of packets sent, reaches 1.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(phone, -50, new byte[0]);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
        waitFor(() -> fragment.tx_packet == 1);
        assertEquals("OPEN-7", received(lock));

        // After a reset, the light button starts one new scan, and the lock, found again, gets the
        // code a second time.
        ShadowBluetoothDevice.reset();
        idleFor(200);
        waitFor(() -> view(activity, "plugin_uexdoor_im_qrcode").isShown());
        click(activity, "plugin_uexdoor_btn_lightControl");
        waitFor(() -> shadowOf(adapter).getLeScanCallbacks().size() == 1);
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -60, new byte[0]);
        waitFor(() -> fragment.tx_packet == 2);
        assertEquals("OPEN-7", received(lock));
    }

    @Test
    public void pairingRequestsAreAnsweredWithThePinUntilTheScreenCloses() {
        ActivityController<QrActivity> controller = startWithBluetooth();
        BluetoothDevice lock = adapter.getRemoteDevice("00:11:22:33:44:55");
        // While the screen is alive, a pairing request is answered with the PIN "0000". After
        // destroy, a new request gets no PIN.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, lock));
        idleFor(0);
        assertArrayEquals("0000".getBytes(), shadowOf(lock).getPin());

        controller.pause().stop().destroy();
        BluetoothDevice other = adapter.getRemoteDevice("00:11:22:33:44:66");
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        idleFor(0);
        assertNull(shadowOf(other).getPin());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndShowsTheHint() {
        // With BLE present but the adapter off, the screen asks the system to enable Bluetooth and
        // shows the hint. Once RESULT_OK comes back, the fragment is added and the hint is hidden.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        QrActivity activity = start("01").get();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertTrue(view(activity, "plugin_uexdoor_hint").isShown());

        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        idleFor(0);
        assertNotNull(fragment(activity));
        assertEquals(View.GONE, view(activity, "plugin_uexdoor_hint").getVisibility());
    }

    @Test
    public void withoutBleTheScreenClosesAndTheLightButtonSendsNothing() {
        // With the adapter on but no BLE feature, the screen finishes at once and shows the
        // Bluetooth title. The fragment still exists, but the light button makes it send nothing.
        shadowOf(adapter).setEnabled(true);
        QrActivity activity = start("01").get();
        assertTrue(activity.isFinishing());
        assertEquals("蓝牙开门", text(activity, "plugin_uexdoor_title"));
        idleFor(200);
        waitFor(() -> view(activity, "plugin_uexdoor_im_qrcode").isShown());
        click(activity, "plugin_uexdoor_btn_lightControl");
        idleFor(500);
        assertEquals(0, fragment(activity).tx_packet);
    }

    @Test
    public void backTheTitlesBackAndTheBackgroundCloseTheScreen() {
        // Back, the title's back view and the root background each finish the screen; each is
        // tried on a fresh activity.
        QrActivity activity = start("01").get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        for (String id : new String[] {"plugin_uexdoor_title_back", "plugin_uexdoor_re"}) {
            activity = start("01").get();
            click(activity, id);
            assertTrue(id, activity.isFinishing());
        }
    }

    /**
     * A null code is put as a null extra.
     */
    private ActivityController<QrActivity> start(String code) {
        LockCardInfo card = new LockCardInfo();
        card.doorPassword = "1357";
        card.buildingPassword = "2468";
        Intent intent = new Intent(app, QrActivity.class).putExtra("code", code).putExtra("qrCode", "OPEN-7")
                .putExtra(QrActivity.LOCK_PARAM, card);
        return Robolectric.buildActivity(QrActivity.class, intent).setup();
    }

    private ActivityController<QrActivity> startWithBluetooth() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter).setEnabled(true);
        return start("01");
    }

    /** Stands in for the screen behind the SurfaceView: notes each frame, 1 light or 0 dark. */
    private static SurfaceHolder surface(StringBuffer frames, long frameMillis, Runnable atFirstFrame) {
        // drawColor is the only canvas call recorded: white 0xffffffff is noted as '1', any other
        // colour as '0'. atFirstFrame runs before the first one is noted.
        Canvas canvas = new Canvas() {
            @Override
            public void drawColor(int color) {
                if (frames.length() == 0) {
                    atFirstFrame.run();
                }
                frames.append(color == 0xffffffff ? '1' : '0');
            }
        };
        // A dynamic proxy implements SurfaceHolder. lockCanvas returns the recording canvas,
        // unlockCanvasAndPost sleeps frameMillis to pace the frames, and every other call returns
        // null.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    if (method.getName().equals("unlockCanvasAndPost")) {
                        Thread.sleep(frameMillis);
                    }
                    return method.getName().equals("lockCanvas") ? canvas : null;
                });
    }

    private static BluetFragment fragment(Activity activity) {
        // Found through the resource id of its container.
        return (BluetFragment) activity.getFragmentManager().findFragmentById(EUExUtil.getResIdID("plugin_uexdoor_containr"));
    }

    private static String received(BluetoothDevice lock) throws Exception {
        // Reads every byte written so far to the lock's socket output.
        InputStream sink = shadowOf(lock.createRfcommSocketToServiceRecord(null)).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(EUExUtil.getResIdID(id));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    /**
     * -1 means the system brightness is used; 1.0 is full brightness.
     */
    private static float brightness(Activity activity) {
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private static void click(Activity activity, String id) {
        view(activity, id).performClick();
        idleFor(0);
    }

    /**
     * Moves the main looper's clock forward; with 0, only tasks due now run.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Up to 500 rounds of a 10 ms real sleep plus 10 ms of looper time, about 5 s, before failing.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idleFor(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
