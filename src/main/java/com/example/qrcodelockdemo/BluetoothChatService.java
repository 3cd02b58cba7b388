/*
 * Three kinds of thread share this object's lock-guarded fields. AcceptThread waits for one
 * incoming connection and ConnectThread dials out; each hands its socket to connected, which
 * starts a ConnectedThread to read and write. A thread's result counts only while the matching
 * field still holds that thread. The cancel helpers clear the field and close the socket, so a
 * cancelled thread's later success or failure is dropped. Every state change sends
 * MESSAGE_STATE_CHANGE with the state in arg1, and a failure of the current connection returns the
 * service to listening.
 */
package com.example.qrcodelockdemo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙串口（RFCOMM）连接：等待设备连入（start）或连接一台设备（connect），连上后在自己的线程里
 * 收发数据。每一步都通过 Handler 告诉 BluetFragment（消息见 BluetFragment.MESSAGE_*）。
 */
public class BluetoothChatService {
	private static final String TAG = "BluetoothChatService";
	private static final String NAME = "BluetoothChat";
	/** 串口服务（SPP），门锁的蓝牙串口模块提供这一服务 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int STATE_NONE = 0;
	public static final int STATE_LISTEN = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private AcceptThread mAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		mHandler = handler;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(BluetFragment.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** 等待设备连入 */
	public synchronized void start() {
		cancelConnect();
		cancelConnected();
		// An accept thread that is still waiting is kept rather than restarted.
		if (mAcceptThread == null) {
			mAcceptThread = new AcceptThread();
			mAcceptThread.start();
		}
		setState(STATE_LISTEN);
	}

	/** 连接设备；secure 为 false 时建立不加密的连接 */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelConnect();
		cancelConnected();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	/** 连接已建立（from 是建立它的线程），开始收发 */
	private synchronized void connected(Thread from, BluetoothSocket socket, BluetoothDevice device) {
		// Only the thread still recorded may hand over its socket; a cancelled thread finds its
		// field cleared, and its socket is closed instead.
		if (from == mConnectThread) {
			mConnectThread = null;
		} else if (from == mAcceptThread) {
			mAcceptThread = null;
		} else {
			close(socket); // 已被取消
			return;
		}
		cancelConnect();
		cancelConnected();
		// The accept thread is stopped as well, so only one connection is held at a time.
		cancelAccept();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();
		Message msg = mHandler.obtainMessage(BluetFragment.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(BluetFragment.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		setState(STATE_CONNECTED);
	}

	/** 断开并停止一切 */
	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		cancelAccept();
		setState(STATE_NONE);
	}

	/** 发送数据，未连接时不发 */
	public void write(byte[] out) {
		ConnectedThread r;
		// The thread is read under the lock, but the write runs outside it so a slow socket write
		// does not hold up the other methods.
		synchronized (this) {
			if (mState != STATE_CONNECTED)
				return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	/** 连接失败或断开（被取消的线程除外）：告诉界面，再回到等待连入 */
	private synchronized void failed(Thread from, String text) {
		// A cancelled thread also ends in failure, because closing its socket makes its blocking
		// call throw; such calls are ignored here.
		if (from != mConnectThread && from != mConnectedThread)
			return;
		Message msg = mHandler.obtainMessage(BluetFragment.MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString(BluetFragment.TOAST, text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		start();
	}

	private void cancelAccept() {
		if (mAcceptThread != null) {
			// Closing the server socket makes a waiting accept throw, which ends AcceptThread's
			// run.
			close(mAcceptThread.mmServerSocket);
			mAcceptThread = null;
		}
	}

	private void cancelConnect() {
		if (mConnectThread != null) {
			close(mConnectThread.mmSocket);
			mConnectThread = null;
		}
	}

	private void cancelConnected() {
		if (mConnectedThread != null) {
			close(mConnectedThread.mmSocket);
			mConnectedThread = null;
		}
	}

	private static void close(Closeable closeable) {
		try {
			if (closeable != null)
				closeable.close();
		} catch (IOException e) {
			Log.e(TAG, "close() failed", e);
		}
	}

	private class AcceptThread extends Thread {
		private BluetoothServerSocket mmServerSocket;

		AcceptThread() {
			try {
				mmServerSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
			} catch (IOException e) {
				Log.e(TAG, "listen() failed", e);
			}
		}

		public void run() {
			BluetoothSocket socket;
			try {
				// Catching any exception means a null server socket, left by a failed listen, also
				// just ends the thread.
				socket = mmServerSocket.accept();
			} catch (Exception e) {
				return; // 已取消，或无法等待连入
			}
			// Only the first incoming connection is taken; connected then closes the server
			// socket.
			connected(this, socket, socket.getRemoteDevice());
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mmDevice;
		private final boolean mmSecure;
		/**
		 * Volatile because cancelConnect, on another thread, reads it to close a socket that is
		 * still connecting.
		 */
		private volatile BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			mmSecure = secure;
		}

		public void run() {
			try {
				mmSocket = mmSecure ? mmDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mmDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			} catch (IOException e) {
				close(mmSocket);
				failed(this, "无法连接设备");
				return;
			}
			connected(this, mmSocket, mmDevice);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;

		ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				InputStream in = mmSocket.getInputStream();
				int len;
				// Each chunk is copied out because the next read reuses the buffer; a read of -1
				// ends the loop.
				while ((len = in.read(buffer)) >= 0) {
					mHandler.obtainMessage(BluetFragment.MESSAGE_READ, len, -1,
							Arrays.copyOf(buffer, len)).sendToTarget();
				}
			} catch (IOException e) {
				Log.i(TAG, "read ended", e);
			}
			// Reached both when the stream ends and when reading throws, including after a cancel
			// has closed the socket.
			failed(this, "蓝牙连接已断开");
		}

		void write(byte[] buffer) {
			try {
				mmSocket.getOutputStream().write(buffer);
				// The caller's array goes to the handler as the MESSAGE_WRITE object, with its
				// length in arg1.
				mHandler.obtainMessage(BluetFragment.MESSAGE_WRITE, buffer.length, -1, buffer).sendToTarget();
			} catch (IOException e) {
				Log.e(TAG, "write() failed", e);
			}
		}
	}
}
