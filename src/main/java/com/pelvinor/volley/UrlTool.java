/*
 * Builds a GET URL by passing the base URL and parameter map on to UrlParser.getCompleteUrl.
 */
package com.pelvinor.volley;

import com.pelvinor.util.UrlParser;

import java.util.Map;

public class UrlTool {

	/**
	 * 把参数以查询串接在 baseUrl（以 "?" 结尾）之后
	 */
	public static String paraseUrl(String baseUrl, Map<String, Object> params) {
		return UrlParser.getCompleteUrl(baseUrl, params);
	}
}
