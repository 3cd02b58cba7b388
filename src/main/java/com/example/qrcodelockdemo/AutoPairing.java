/*
 * init stores the PIN and registers the receiver, which sets that PIN on the device named in each
 * pairing request. unInit unregisters the receiver and clears the PIN.
 */
package com.example.qrcodelockdemo;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 自动配对：设备请求配对时用给定的 PIN 码回答，不再弹出系统的配对对话框。
 */
public class AutoPairing {
	private final Context mContext;
	private String mPin;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device == null || mPin == null)
				return;
			// The PIN string is sent as its bytes in the platform's default charset.
			device.setPin(mPin.getBytes());
			if (isOrderedBroadcast())
				abortBroadcast();
		}
	};

	public AutoPairing(Context context) {
		mContext = context;
	}

	/** 开始以 pin 回答配对请求 */
	public void init(String pin) {
		mPin = pin;
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
		// The priority is one below the highest system level, so this receiver gets the ordered
		// broadcast before lower-priority receivers and can stop it there.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		mContext.registerReceiver(mReceiver, filter);
	}

	/** 不再回答配对请求 */
	public void unInit() {
		if (mPin != null) {
			mContext.unregisterReceiver(mReceiver);
			mPin = null;
		}
	}
}
