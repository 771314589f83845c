/*
 * The object is Serializable so the whole request can travel as an intent extra to the pay screen.
 * Its fields are fixed at construction except productDesc and currencyName, which stay null until
 * an order is created and the pay screen sets them.
 */
package com.seltalix.sdk;

import java.io.Serializable;

/**
 * What the game asked to pay, handed to the pay screen and its channel.
 */
public class GamePayObj implements Serializable {

	/**
	 * Fixed serial version so instances keep deserializing while the class's fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private String appId;
	private String secretKey;
	private int idn;
	private String zoneId;
	private String roleId;
	private int currencyNum;
	private String extraparam1;
	private String productDesc;
	private String currencyName;

	public GamePayObj(String appId, String secretKey, int idn, String zoneId,
			String roleId, int currencyNum, String extraparam1) {
		this.appId = appId;
		this.secretKey = secretKey;
		this.idn = idn;
		this.zoneId = zoneId;
		this.roleId = roleId;
		this.currencyNum = currencyNum;
		this.extraparam1 = extraparam1;
	}

	public int getIdn() {
		return idn;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getRoleId() {
		return roleId;
	}

	public int getCurrencyNum() {
		return currencyNum;
	}

	public String getExtraparam1() {
		return extraparam1;
	}

	/**
	 * The numeric idn as decimal text: idn 42 gives "42".
	 */
	public String getUserId() {
		return String.valueOf(idn);
	}

	public String getProductDesc() {
		return productDesc;
	}

	/**
	 * Set by the pay screen only after the server has returned an order id.
	 */
	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}
}
