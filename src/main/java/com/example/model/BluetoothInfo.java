/*
 * Serializable holder for one device's name, address and signal strength, plus a static payload
 * string, shared by all instances, that the fragment writes to a connected device.
 */
package com.example.model;

import java.io.Serializable;

/**
 * @Description：  蓝牙信息
 */
public class BluetoothInfo implements Serializable {

	private static final long serialVersionUID = 6010125617731994028L;

	/**
	 * 蓝牙名称
	 */
	public String bluetoothName;
	/**
	 * 蓝牙地址
	 */
	public String bluetoothAddress;
	/**
	 * 信号强度
	 */
	public int bluetoothRssi;

	/**
	 * 蓝牙开门时发送的二维码数据，调用 qrCodeValue 变量就可以获得
	 */
	public static String qrCodeValue = "op";


}
