/*
 * One receiving address from the server: name, phone, address parts, default flag, status, zip
 * code and ids. Serializable so it can go into an Intent or Bundle as a whole.
 */
package com.pelvinor.bean;

import java.io.Serializable;

/**
 * 收货地址（mobile_user_receiving 返回的一条）
 */
public class Address implements Serializable {

	private String name;
	private String phone;
	private String address;
	private String maddress;
	/**
	 * The default flag is a string, not a boolean.
	 */
	private String defaults;
	private int status;
	private String zipcode;
	private String receivingid;
	private String userid;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getAddress() {
		return address;
	}

	public String getMaddress() {
		return maddress;
	}

	public String getDefaults() {
		return defaults;
	}

	public int getStatus() {
		return status;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getReceivingid() {
		return receivingid;
	}

	public String getUserid() {
		return userid;
	}
}
