/*
 * Data a web page passes when it starts a payment: the order_id.
 */
package com.android.luofang.model;

/**
 * 网页发起支付时传来的数据
 */
public class PayModel {

	private String order_id;

	public String getOrder_id() {
		return order_id;
	}
}
