/*
 * Reads single fields out of API replies that wrap their payload in a data member. Each method
 * throws JSONException when the expected member or array index is missing.
 */
package com.pelvinor.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析接口返回的 JSON
 */
public class JsonParser {

	/**
	 * 欢迎图片：data 中第一张图片的路径
	 */
	public static String paraseWelcomImageUrl(String json) throws JSONException {
		return new JSONObject(json).getJSONArray("data").getJSONObject(0).getString("img");
	}

	/**
	 * 第三张图片（倒计时页显示）的路径
	 */
	public static String paraseThirdWelcomImageUrl(String json) throws JSONException {
		// Index 2 needs at least three entries in data.
		return new JSONObject(json).getJSONArray("data").getJSONObject(2).getString("img");
	}

	/**
	 * 自定义分享文字（data），其中含分享链接
	 */
	public static String paraseCustomString(String json) throws JSONException {
		return new JSONObject(json).getString("data");
	}
}
