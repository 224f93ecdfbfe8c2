/*
 * A Volley POST request that hands the caller's map to Volley as form parameters, decodes each
 * response body as UTF-8 into a String, and gives it to the success listener. Volley calls
 * parseNetworkResponse first and then deliverResponse with the parsed value.
 */
package com.pelvinor.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * POST 请求：参数以表单提交，响应按 UTF-8 解码
 */
public class StringRequestPost extends Request<String> {

	private final Response.Listener<String> mListener;
	private final Map<String, String> mParams;

	public StringRequestPost(String url, Map<String, String> params,
			Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			// The charset is fixed to UTF-8 and ignores any charset in the response headers.
			parsed = new String(response.data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			parsed = new String(response.data);
		}
		// The cache entry is derived from the response headers, so Volley's cache follows the
		// server's caching headers.
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	/**
	 * Map 转成 JSON 对象文本
	 */
	public static String Map2JsonStr(Map<String, String> map) {
		// JSONObject copies the map entries, and toString gives compact text such as {"a":"1"}.
		return new JSONObject(map).toString();
	}
}
