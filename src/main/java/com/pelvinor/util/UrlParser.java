/*
 * Appends query parameters to a base URL, encoding the values but not the keys.
 */
package com.pelvinor.util;

import android.net.Uri;

import java.util.Map;

public class UrlParser {

	/**
	 * 把参数以 key=value&... 接在 baseUrl（以 "?" 结尾）之后，value 经 URL 编码
	 */
	public static String getCompleteUrl(String baseUrl, Map<String, Object> params) {
		StringBuilder sb = new StringBuilder(baseUrl);
		// Only parameters after the first get a leading &: a map iterating a=1 then b=x y yields
		// a=1&b=x%20y.
		String sep = "";
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			sb.append(sep).append(entry.getKey()).append('=')
					.append(Uri.encode(String.valueOf(entry.getValue())));
			sep = "&";
		}
		return sb.toString();
	}

	/**
	 * 二维码接口的地址，参数同样以查询串接在 baseUrl 之后
	 */
	public static String getCompleteUrl_erweima(String baseUrl, Map<String, Object> params) {
		return getCompleteUrl(baseUrl, params);
	}
}
