/*
 * A Volley StringRequest fixed to the GET method; the URL and both listeners pass straight to the
 * parent.
 */
package com.pelvinor.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * GET 请求，返回字符串
 */
public class StringRequestGet extends StringRequest {

	public StringRequestGet(String url, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, listener, errorListener);
	}
}
