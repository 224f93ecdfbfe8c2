package com.pelvinor.constant;

/**
 * 当前商家 id 与 logo
 */
public class ShareKey {

	public static String J_ID = "1";
	public static String logo = "";
}
