/*
 * Fragment that runs a Bluetooth LE scan, connects to the first device whose name contains "GMT",
 * and writes the static BluetoothInfo.qrCodeValue bytes to it as soon as BluetoothChatService
 * reports the connection. onAttach hands arHandler to the host QrActivity, and a message with what
 * 3 on it calls openBuDoor, which restarts the scan and tries the write again. onCreateView loads
 * the Public flags from preferences, creates the main-thread handler and starts the first scan.
 * onStart then makes sure the adapter is on and creates the chat service, and onResume starts it.
 * Events from the service return through mHandler, which updates the title, counts traffic, logs
 * it and can echo reads back.
 */
package com.example.qrcodelockdemo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.model.BluetoothInfo;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BluetFragment extends Fragment {
	private static final String TAG = "BluetoothChat";
	/**
	 * When true, MESSAGE_WRITE logs every sent buffer.
	 */
	private static final boolean D = true;

	// Message types sent from the BluetoothChatService Handler
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;

	// Key names received from the BluetoothChatService Handler
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";

	/**
	 * Set only by MESSAGE_DEVICE_NAME, so hex read logs start with "null: " until that message
	 * arrives.
	 */
	private String mConnectedDeviceName = null;
	private TextView mTitle, txt_right;
	BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothChatService mChatService = null;
	private Button mBtnconnect, mSendButton;
	/**
	 * Updated on the main thread by mHandler for each message; for example, writes of 2 and 3
	 * bytes leave tx_packet at 2 and tx_byte at 5.
	 */
	public int tx_packet, rx_packet;
	public int tx_byte, rx_byte;
	private String sendContent = "";
	/**
	 * Host activity, set in onCreateView; the scan callback and onStart dereference it, so both
	 * rely on onCreateView having run first.
	 */
	Activity me;
	public BluetoothManager bluetoothManager;
	/**
	 * Matched as a substring of the advertised device name, not the address.
	 */
	private static final String BLUETOOTH_ADDRESS = "GMT";

	/**
	 * 蓝牙信息封装的全局列表对象
	 */
	private List<BluetoothInfo> bluetoothDevices = new ArrayList<BluetoothInfo>();
	public static final String BLUETOOTH_QRCODE = "bluetooth_qrCode";

	/**
	 * Each result is passed to the UI thread through me.runOnUiThread, so mScanning and the
	 * connect call are only touched there.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			me.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (device != null) {
						if (device.getAddress() != null
								&& !device.getAddress().equals("")) {
							if (device.getName() != null
									&& !device.getName().equals("")
									&& device.getName().contains(
											BLUETOOTH_ADDRESS)) {
								// Only the first match turns scanning off, but connectDevice still
								// runs for every matching result that reaches this point.
								if (mScanning) {
									mBluetoothAdapter
											.stopLeScan(mLeScanCallback);
									mScanning = false;
								}
								connectDevice(device.getAddress(), true);
							}
						} else {
							// A result with an empty address starts a fresh scan, which also
							// resets the 10-second stop timer.
							scanLeDevice(true);
						}
					} else {
						scanLeDevice(true);
					}
				}
			});

			// These logs run at once on the callback's own thread, before the posted Runnable.
			Log.i("Address", device.getAddress());
			Log.i("Name:", String.valueOf(device.getName()));
			Log.i("rssi:", String.valueOf(rssi));
		}
	};

	/**
	 * Set in onAttach; a host that is not a QrActivity makes that cast throw ClassCastException.
	 */
	QrActivity arActivity;

	/**
	 * Given to the host through setHandler; only what 3 has an effect, and any other code is
	 * ignored.
	 */
	public Handler arHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				openBuDoor();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The pending stop is posted with mLeScanCallback as its token, so removeCallbacksAndMessages
	 * clears only that stop and leaves queued runnOpen posts in place; any exception, such as a
	 * missing adapter, is caught and logged.
	 */
	private void scanLeDevice(final boolean enable) {
		try {
			if (enable) {
				// stop scanning after 10 seconds; a stop left from an earlier scan is dropped
				handler.removeCallbacksAndMessages(mLeScanCallback);
				// For example, a call at uptime 5000 ms schedules the stop for 15000 ms; another
				// call at 12000 ms drops that stop and schedules 22000 ms.
				handler.postAtTime(new Runnable() {
					@Override
					public void run() {
						mScanning = false;
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}, mLeScanCallback, SystemClock.uptimeMillis() + 10000);
				mScanning = true;
				mBluetoothAdapter.startLeScan(mLeScanCallback);
			} else {
				mScanning = false;
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
			}
		} catch (Exception e) {
			Log.e("error", e.getMessage());
		}
	}

	/**
	 * True between startLeScan and a stop; lets the scan callback stop the scan only once.
	 */
	private boolean mScanning;
	/**
	 * Main-thread Handler created in onCreateView; openBuDoor and onDestroy check it for null
	 * because it does not exist before then.
	 */
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		try {
			view = inflater.inflate(EUExUtil.getResLayoutID("plugin_uex_bluetooth_main"), container, false);

			mTitle = (TextView) view.findViewById(EUExUtil.getResIdID("plugin_uexdoor_title"));
			txt_right = (TextView) view
					.findViewById(EUExUtil.getResIdID("plugin_uexdoor_title_right"));
			mSendButton = (Button) view.findViewById(EUExUtil.getResIdID("plugin_uexdoor_btn_send"));
			mBtnconnect = (Button) view.findViewById(EUExUtil.getResIdID("plugin_uexdoor_btn_connect"));
			me = getActivity();
			mTitle.setText("蓝牙开门");
			txt_right.setText("连接蓝牙");
			mSendButton.setClickable(true);
			// mHandler reads b_hex and b_loopback later; any missing key defaults to false.
			SharedPreferences settings = me.getSharedPreferences(
					Public.PREFS_NAME, Context.MODE_PRIVATE);
			Public.b_hex = settings.getBoolean(Public.SETTING_SEND_MODE, false);
			Public.b_loopback = settings.getBoolean(Public.SETTING_LOOPBACK,
					false);
			Public.b_secure = settings.getBoolean(
					Public.SETTING_SECURE_CONNECT, false);
			Public.b_fix_channel = settings.getBoolean(
					Public.SETTING_FIX_CHANNEL, false);

			// Must exist before scanLeDevice below, because that method posts its timed stop here.
			handler = new Handler();
			mBluetoothAdapter = ((BluetoothManager) me
					.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

			autoPairing = new AutoPairing(me);
			autoPairing.init("0000");
			// On a device without an adapter no scan starts.
			if (mBluetoothAdapter != null) {
				scanLeDevice(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("eoor", e.getMessage());
		}
		return view;
	}

	AutoPairing autoPairing;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		arActivity = (QrActivity) activity;
		arActivity.setHandler(arHandler);

	}

	/**
	 * Posts runnOpen 100 ms ahead; repeated calls queue repeated runs, and before onCreateView
	 * nothing happens.
	 */
	public void openBuDoor() {
		if (handler != null)
			handler.postDelayed(runnOpen, 100); // 运行

	}

	@Override
	public void onStart() {
		super.onStart();
		// Check BLE support, then make sure BT is turned on.
		if (!me.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(me, "不支持BLE", Toast.LENGTH_SHORT).show();
			me.finish();
			return;
		}
		bluetoothManager = (BluetoothManager) me
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		mBluetoothAdapter = ((BluetoothManager) me
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		if (mBluetoothAdapter == null)
			return;
		if (!mBluetoothAdapter.isEnabled()) {
			// enable returns before the radio is on, hence the polling below, which blocks the
			// main thread in 100 ms steps.
			mBluetoothAdapter.enable();
			// Waits only while the adapter is turning on; a refused or failed enable leaves it off.
			while (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// After an enable, a new service always replaces any existing one; with the adapter
			// already on, an existing service is kept.
			setupChat();
		} else {
			if (mChatService == null)
				setupChat();
		}
	}

	@Override
	public synchronized void onResume() {
		super.onResume();
		if (mChatService != null) {
			// Only if the state is STATE_NONE, do we know that we haven't
			// started already
			if (mChatService.getState() == BluetoothChatService.STATE_NONE) {
				// Start the Bluetooth chat services
				mChatService.start();
			}
		}
	}

	private void setupChat() {

		// Initialize the BluetoothChatService to perform bluetooth connections
		mChatService = new BluetoothChatService(me, mHandler);
	}

	private TextView.OnEditorActionListener mWriteListener =
			new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
					/* if the action is a press of the return key, send the message */
					if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP) {
						String message = view.getText().toString();
						sendMessage(message);
					}

					return true;
				}
			};

	// The Handler that gets information back from the BluetoothChatService
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) {
				case BluetoothChatService.STATE_CONNECTING:
					// The send button is disabled while connecting and enabled again on
					// STATE_CONNECTED.
					mSendButton.setClickable(false);
					mTitle.setText("蓝牙连接成功！");
					break;
				case BluetoothChatService.STATE_LISTEN:
				case BluetoothChatService.STATE_NONE:
					mTitle.setText("蓝牙连接失败！");
					break;
				case BluetoothChatService.STATE_CONNECTED:
					mSendButton.setClickable(true);
					mTitle.setText("连接成功");
					// The payload is written at once; sendBinary then calls stop on the service,
					// so each connection carries one write, e.g. "op" goes out as 2 bytes in the
					// platform default charset.
					String bluetoothQRCode = BluetoothInfo.qrCodeValue;
					// "".equals(null) is false, so a null value still reaches the second test and
					// nothing is sent.
					if (!"".equals(bluetoothQRCode) && bluetoothQRCode != null)
						sendBinary(bluetoothQRCode.getBytes());
					break;

				}
				break;

			case MESSAGE_WRITE:
				byte[] writeBuf = (byte[]) msg.obj;
				// arg1 counts the valid bytes; hex mode formats only those, while text mode
				// decodes all of writeBuf.
				int tlen = msg.arg1;
				++tx_packet;
				tx_byte += tlen;
				if (D) {
					if (Public.b_hex) {
						StringBuilder sb = new StringBuilder();
						sb.append("SEND: ");
						for (int i = 0; i < tlen; i++) {
							// Each byte becomes two hex digits and a space, e.g. 10 gives "0A "
							// and -1 gives "FF ".
							sb.append(String.format("%02X ", writeBuf[i]));
						}
						Log.i("SEND", sb.toString());
					} else {
						String writeMessage = new String(writeBuf);
						Log.i("SEND", writeMessage);
					}
				}
				break;
			case MESSAGE_READ:
				byte[] readBuf = (byte[]) msg.obj;
				// construct a string from the valid bytes in the buffer
				int len = msg.arg1;
				++rx_packet;
				rx_byte += len;
				int i;
				String readMessage = null;
				if (Public.b_hex) {
					StringBuilder sb = new StringBuilder();
					sb.append(mConnectedDeviceName + ": ");
					for (i = 0; i < len; i++) {
						sb.append(String.format("%02X ", readBuf[i]));
					}
					Log.i("aaa", sb.toString());
				} else {
					// Only the first len bytes are decoded, so stale bytes further in the buffer
					// are left out.
					readMessage = new String(readBuf, 0, len);
					Log.i("aaa", readMessage);
				}

				if (Public.b_loopback) {
					// The valid bytes are copied into an array of exactly len bytes before being
					// echoed; since sendBinary stops the service afterwards, an echo also ends the
					// connection.
					byte[] temp = new byte[len];// 回叫
					for (i = 0; i < len; i++)
						temp[i] = readBuf[i];
					sendBinary(temp);
				}
				break;
			case MESSAGE_DEVICE_NAME:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
				Log.i("Connected to", mConnectedDeviceName);
				break;
			case MESSAGE_TOAST:
				// The service's toast text is only logged and never shown.
				Log.i("MESSAGE_TOASTMESSAGE_TOASTMESSAGE_TOAST-->",
						msg.getData().getString(TOAST));
				break;
			}
		}
	};

	/**
	 * Runs on handler's thread about 100 ms after openBuDoor, sleeps another 200 ms, and restarts
	 * the scan, which also resets its 10-second stop. It then writes the payload only if the
	 * service is already connected; otherwise sendBinary logs a warning and returns.
	 */
	private Runnable runnOpen = new Runnable() {
		public void run() {
			try {

				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			scanLeDevice(false);
			scanLeDevice(true);
			String bluetoothQRCode = BluetoothInfo.qrCodeValue;
			if (!"".equals(bluetoothQRCode) && bluetoothQRCode != null) {
				sendBinary(bluetoothQRCode.getBytes());
			}
		}
	};

	@Override
	public synchronized void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mChatService != null)
			mChatService.stop();
		// Only pending runnOpen posts are removed; a scheduled scan stop, which carries the
		// mLeScanCallback token, stays queued.
		if (handler != null && runnOpen != null)
			handler.removeCallbacks(runnOpen);
		autoPairing.unInit();

	}

	private void ensureDiscoverable() {
		// Asks the user for 300 seconds of discoverability, but only when the adapter is not
		// already connectable and discoverable.
		if (mBluetoothAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			Intent discoverableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
					300);
			startActivity(discoverableIntent);
		}
	}

	/**
	 * 发送字符串
	 */
	private void sendMessage(String message) {
		// Check that we're actually connected before trying anything
		if (mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			// When not connected, a toast is shown and nothing is written; the text is encoded in
			// the platform default charset.
			Toast.makeText(me, "没有连接蓝牙！", Toast.LENGTH_SHORT).show();
			return;
		}

		byte[] send = message.getBytes();
		mChatService.write(send);
	}

	/**
	 * 发送字节码
	 */
	private void sendBinary(byte[] temp) {
		// Check that we're actually connected before trying anything
		if (mChatService == null
				|| mChatService.getState() != BluetoothChatService.STATE_CONNECTED) {
			Log.w("tag", "没有连接蓝牙！");
			return;
		}
		mChatService.write(temp);
		if (mChatService != null) {
			mChatService.stop();
		}
	}

	/**
	 * 连接设备
	 */
	private void connectDevice(String address, boolean secure) {
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		if (device != null)
			mChatService.connect(device, secure);
	}
}
