/*
 * Serializable value holder with six public string fields for a card's ids, passwords, QR code and
 * state; it has no behavior of its own.
 */
package com.example.model;

import java.io.Serializable;

/**
 * @Description：  一卡通信息
 */
public class LockCardInfo implements Serializable {

	private static final long serialVersionUID = -8789524683494398560L;

	public String cardID;
	public String commID;
	public String doorPassword;
	public String buildingPassword;
	public String qRCode;
	public String cardState;

}
