/*
 * Flashes a door code on a SurfaceView by switching it between white and black at full screen
 * brightness, and alongside that tries to attach a Bluetooth fragment. onCreate reads the "code"
 * and "qrCode" extras and wires the views through initUI. It then schedules startFlashing after
 * 200 ms, which hides the QR image and calls open(). On releases parsed as 4.3 or higher it also
 * posts StartBluetooth, whose message makes bluetoothHandler either ask for Bluetooth to be
 * enabled or attach BluetFragment. The shared flag isRun lets the UI thread stop the background
 * flashing thread, and mHandler restores brightness, the QR image and the button text. initUI must
 * run before open(), because open uses localLayoutParams, holder and mHandler, which initUI sets.
 */
package com.example.qrcodelockdemo;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.BluetoothInfo;
import com.example.model.LockCardInfo;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class QrActivity extends Activity {
    private static final long serialVersionUID = 3368790956942244142L;

    /*
     * 密码
     */
    public static final String LOCK_PARAM = "lockCardInfo";

    /**
     * UI-thread handler for the delayed runnables; the light-control button replaces it with a new
     * Handler, so onDestroy removes callbacks only from the instance held at that time.
     */
    Handler handler;

    /**
     * Created in initUI and null before it; any message, whatever its what, ends flashing and
     * resets the screen, and because it was built on the UI thread its handleMessage runs there
     * even when the flashing thread sends to it.
     */
    Handler mHandler; // 关闭等待
    /**
     * 光控开门码
     */

    public String codeValue;

    /*
     * 開關灯
     */
    public Button mButtonLightControl;
    private int screenWidth;
    ImageView mImageQRcode;
    Button mButtonGatePassword;
    Button mButtonUnitPassword;
    View viewRl;
    /**
     * Sets isRun before open() so the loop's stop checks let the first pass run.
     */
    private Runnable startFlashing = new Runnable() {
        @Override
        public void run() {
            isRun = true;
            mImageQRcode.setVisibility(View.GONE);
            open(codeValue);

        }
    };
    /**
     * Acts only when an adapter was found: if it is enabled, an already attached fragment is
     * reused through openDoorByBluetooth(), otherwise a fragment is attached; if it is disabled,
     * the hint is shown.
     */
    private Runnable checkBluetooth = new Runnable() {
        @Override
        public void run() {
            if (mBluetoothAdapter != null) {
                if (mBluetoothAdapter.isEnabled()) {
                    textViewHint.setVisibility(View.GONE);


                    if (fragment != null) {
                        openDoorByBluetooth();
                    } else {
                        iniFragment();
                    }

                } else {
                    textViewHint.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    StartBluetooth startBluetooth;
    Thread thread;
    private Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only arg1 is read. openDoorByBluetooth() sets what to 3 and leaves arg1 at 0, so with
            // this handler that message hits the default branch.
            switch (msg.arg1) {
                case 1:
                case 2:
                    bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                    mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
                    // The enable request only starts here; its result returns to onActivityResult
                    // with request code 1.
                    if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
                        Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(mIntent, 1);
                    }
                    // Right after the request the adapter can still be disabled, so the hint stays
                    // visible until onActivityResult attaches the fragment.
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        iniFragment();
                    } else {
                        textViewHint.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
            }

        }
    };
    TextView textViewHint;

    SurfaceHolder holder;
    SurfaceView mSurfaceView;
    private TextView mToolBarTitle;
    TextView mTitleBack;
    WindowManager.LayoutParams localLayoutParams;
    float screenBrightness;
    QrActivity mActivity;
    BluetoothManager bluetoothManager;
    BluetoothAdapter mBluetoothAdapter;
    BluetFragment fragment;
    FragmentTransaction fragmentTransaction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(EUExUtil.getResLayoutID("plugin_uex_door"));
        mActivity = this;
        Intent intent = getIntent();
        codeValue = intent.getStringExtra("code");
        BluetoothInfo.qrCodeValue = intent.getStringExtra("qrCode");
        mToolBarTitle = (TextView) findViewById(EUExUtil.getResIdID("plugin_uexdoor_tv_title"));
        mTitleBack = (TextView) findViewById(EUExUtil.getResIdID("plugin_uexdoor_title_back"));
        mImageQRcode = (ImageView) findViewById(EUExUtil.getResIdID("plugin_uexdoor_im_qrcode"));
        mButtonGatePassword = (Button) findViewById(EUExUtil.getResIdID("plugin_uexdoor_btn_gate_pwd"));
        mButtonUnitPassword = (Button) findViewById(EUExUtil.getResIdID("plugin_uexdoor_btn_unit_pwd"));
        mButtonLightControl = (Button) findViewById(EUExUtil.getResIdID("plugin_uexdoor_btn_lightControl"));
        mSurfaceView = (SurfaceView) findViewById(EUExUtil.getResIdID("plugin_uexdoor_surface"));
        textViewHint = (TextView) findViewById(EUExUtil.getResIdID("plugin_uexdoor_hint"));
        textViewHint.setVisibility(View.GONE);
        mToolBarTitle.setText("光控开门");
        mButtonLightControl.setText("关闭");
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
                finish();
            }
        });

        initUI();

        viewRl = findViewById(EUExUtil.getResIdID("plugin_uexdoor_re"));
        viewRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(0);
                }
                finish();
            }
        });

        handler = new Handler();

        handler.postDelayed(startFlashing, 200);


        // Only the first three characters of the release are parsed, e.g. "4.4.2" gives "4.4" =
        // 4.4 and "10" gives 10.0, both passing the 4.3 check below.
        double versionNumber = 0;
        String version = Build.VERSION.RELEASE;
        if (version != null && !"".equals(version)) {
            String value = version.substring(0, Math.min(3, version.length()));
            versionNumber = Double.valueOf(value);

        }
        if (versionNumber >= 4.3) {
            startBluetooth = new StartBluetooth();
            // A zero delay still runs after onCreate returns, on the UI thread.
            handler.postDelayed(startBluetooth, 0);
        }
    }

    public void initUI() {
        // Saves the window's current brightness so that mHandler and onDestroy can put it back
        // after open() forces it to maximum.
        localLayoutParams = mActivity.getWindow().getAttributes();
        screenBrightness = localLayoutParams.screenBrightness;
        mButtonLightControl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    // A hidden QR image means flashing is running, so this click acts as stop:
                    // mHandler clears isRun and the loop ends at its next check.
                    if (!mImageQRcode.isShown()) {
                        mHandler.sendEmptyMessage(0);
                        if (mBluetoothAdapter != null) {
                            if (mBluetoothAdapter.isEnabled()) {
                                textViewHint.setVisibility(View.GONE);
                            } else {
                                textViewHint.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Otherwise flashing restarts: isRun is set first, open() runs only for a
                        // non-empty code, and Bluetooth is rechecked after 100 ms.
                        isRun = true;
                        mButtonLightControl.setText("关闭");
                        mImageQRcode.setVisibility(View.GONE);
                        if (!"".equals(codeValue) && codeValue != null) {
                            open(codeValue);
                        }
                        handler = new Handler();
                        handler.postDelayed(checkBluetooth, 100);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("eror", e.getMessage());
                }
            }
        });
        LockCardInfo mLockCardInfo = (LockCardInfo) mActivity.getIntent().getSerializableExtra(LOCK_PARAM);
        int halfScreenWidth = mActivity.screenWidth / 2;
        if (null != mLockCardInfo) {
            // Each password button is shown only when its field is non-empty, with text built from
            // a format resource and the password.
            if (!TextUtils.isEmpty(mLockCardInfo.doorPassword)) {
                mButtonGatePassword.setVisibility(View.VISIBLE);
                mButtonGatePassword.setText(getString(EUExUtil.getResStringID("lock_big_gate_pwd_format"), mLockCardInfo.doorPassword));
            }
            if (!TextUtils.isEmpty(mLockCardInfo.buildingPassword)) {
                mButtonUnitPassword.setVisibility(View.VISIBLE);
                mButtonUnitPassword.setText(getString(EUExUtil.getResStringID("lock_unit_gate_pwd_format"), mLockCardInfo.buildingPassword));
            }
        }

        holder = mSurfaceView.getHolder();
        mHandler = new Handler() {

            public void handleMessage(Message msg) {
                isRun = false;
                localLayoutParams.screenBrightness = screenBrightness;
                mActivity.getWindow().setAttributes(localLayoutParams);
                mImageQRcode.setVisibility(View.VISIBLE);
                mButtonLightControl.setText("光控开门");
            }
        };
    }

    /**
     * Posts arg1 2, which takes the same branch as 1 in bluetoothHandler.
     */
    private class StartBluetooth implements Runnable {

        public void run() {
            Message msgMessage = new Message();
            msgMessage.arg1 = 2;
            bluetoothHandler.sendMessage(msgMessage);
        }
    }

    public void setHandler(Handler handler) {
        // Replaces the handler used by StartBluetooth and openDoorByBluetooth(); messages posted
        // after this go to the given handler.
        bluetoothHandler = handler;
    }

    /**
     * Sends what 3 to whichever handler is current, so its effect depends on what setHandler
     * installed.
     */
    public void openDoorByBluetooth() {
        Message msg = new Message();
        msg.what = 3;
        bluetoothHandler.sendMessage(msg);
    }

    /**
     * Each call creates a new BluetFragment, replaces the container's content and pushes a
     * back-stack entry; commitAllowingStateLoss lets the commit go through even after state is
     * saved, as can happen when called from onActivityResult or a delayed runnable.
     */
    public void iniFragment() {
        try {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragment = new BluetFragment();
            fragmentTransaction.replace(EUExUtil.getResIdID("plugin_uexdoor_containr"), fragment);
            fragmentTransaction.addToBackStack("fragment1");
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", e.getMessage());
        }

    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the enable request; a cancelled request leaves the hint visible.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            iniFragment();
            textViewHint.setVisibility(View.GONE);
        }
    }


    public void open(final String number) {
        // Brightness 1 is the top of the window's 0..1 scale; it is set on the calling thread
        // before the worker thread starts drawing.
        localLayoutParams.screenBrightness = 1;
        mActivity.getWindow().setAttributes(localLayoutParams);
        new Thread() {
            @Override
            public void run() {
                try {
                    // 每两个字符合成一个码值，再以屏幕明暗闪烁发出
                    char[] mCode = number.replace(",", "").toCharArray();
                    int[] mCodes = new int[mCode.length / 2];
                    for (int i = 0; i < mCode.length; i += 2) {
                        // Each pair of characters becomes one value by weighting the first char
                        // twice: "00" gives 48*2+48=144, "01" gives 145, "10" gives 146 and "11"
                        // gives 147, matching the cases below. An odd count of characters makes
                        // mCode[i + 1] throw, so nothing is flashed and the catch sends the reset.
                        mCodes[i / 2] = mCode[i] * 2 + mCode[i + 1];
                    }
                    // The whole sequence is sent up to 40 times; four black frames after each pass
                    // separate repetitions.
                    int passes = 0;
                    while (passes++ < 40) {

                        for (final int code : mCodes) {
                            // Example: code 145 draws white, black, black. Values other than 144
                            // to 147, from characters other than '0' and '1', draw nothing for
                            // that pair.
                            switch (code) {
                                case 144:
                                    flashopen();
                                    flashclose();
                                    break;
                                case 145:
                                    flashopen();
                                    flashclose();
                                    flashclose();
                                    break;
                                case 146:
                                    flashopen();
                                    flashopen();
                                    flashclose();
                                    break;
                                case 147:
                                    flashopen();
                                    flashopen();
                                    flashclose();
                                    flashclose();
                                    break;
                            }
                            // Checked after every code and after every pass, so a stop from the UI
                            // thread or onPause takes effect within one code's frames.
                            if (!isRun) {
                                break;
                            }
                        }
                        flashclose();
                        flashclose();
                        flashclose();
                        flashclose();
                        if (!isRun) {
                            break;
                        }
                    }
                    // Sent both after a normal finish and from the catch, so the screen is reset
                    // whichever way the thread ends.
                    mHandler.sendEmptyMessage(0);
                } catch (final Exception ex) {
                    mHandler.sendEmptyMessage(0);
                }
            }
        }.start();

    }


    /**
     * Shared between the UI thread, which sets and clears it, and the flashing thread, which only
     * reads it.
     */
    boolean isRun;

    /**
     * Draws one black frame; lockCanvas returns null while the surface isn't ready, and that frame
     * is then skipped.
     */
    public void flashclose() {
        Canvas canvas = holder.lockCanvas(null);
        if (canvas == null)
            return;
        canvas.drawColor(Color.BLACK);

        holder.unlockCanvasAndPost(canvas);

    }

    /**
     * Draws one white frame, skipped in the same way when no canvas is available.
     */
    public void flashopen() {
        Canvas canvas = holder.lockCanvas(null);
        if (canvas == null)
            return;
        canvas.drawColor(Color.WHITE);

        holder.unlockCanvasAndPost(canvas);


    }

    @Override
    public void onResume() {

        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Does not call super, so the back-stack entries added by iniFragment are not popped; the
        // screen is reset and the activity finishes.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(0);
        }
        finish();
    }

    @Override
    protected void onPause() {
        // Only stops the flashing loop; the exit message the thread then sends to mHandler
        // restores brightness and the QR image.
        isRun = false;
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        mSurfaceView.destroyDrawingCache();
        // Puts back the brightness saved in initUI, then removes pending runnables so none of them
        // runs after destruction.
        localLayoutParams.screenBrightness = screenBrightness;
        getWindow().setAttributes(localLayoutParams);
        if (handler != null) {
            if (startFlashing != null) {
                handler.removeCallbacks(startFlashing);
            }
            if (checkBluetooth != null) {
                handler.removeCallbacks(checkBluetooth);
            }
            if (startBluetooth != null) {
                handler.removeCallbacks(startBluetooth);
            }
        }
        super.onDestroy();

    }

}
