/*
 * Carries a reply's errcode and errmsg, read only through getters.
 */
package com.android.luofang.model;

/**
 * 接口通用返回：errcode 为 "ok" 表示成功
 */
public class BaseInfo {

	private String errcode;
	private String errmsg;

	public String getErrcode() {
		return errcode;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
