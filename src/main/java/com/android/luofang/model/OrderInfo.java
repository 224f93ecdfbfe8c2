/*
 * Order data returned by the server for paying: id, title, shop name, price, and the notify,
 * success and fail addresses.
 */
package com.android.luofang.model;

/**
 * 订单信息（orderinfo 返回），用于支付
 */
public class OrderInfo {

	private String o_id;
	private String title;
	private String sname;
	/**
	 * The price stays the text received; parse it before any arithmetic.
	 */
	private String o_price;
	private String notify_url;
	private String success_url;
	private String fail_url;

	public String getO_id() {
		return o_id;
	}

	public String getTitle() {
		return title;
	}

	public String getSname() {
		return sname;
	}

	public String getO_price() {
		return o_price;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getSuccess_url() {
		return success_url;
	}

	public String getFail_url() {
		return fail_url;
	}
}
