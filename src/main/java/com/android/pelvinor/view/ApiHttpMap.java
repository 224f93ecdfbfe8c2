package com.android.pelvinor.view;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.application.MyApplication;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sibling of HttpMap for the calls named by a path alone, such as "/MerchantList": the data map
 * is posted to HttpMap.Server + "/Api" + path, and the listener gets the whole reply with its
 * status.
 */
public class ApiHttpMap {
	private Map<String, String> DataMap = new HashMap<String, String>();
	private HttpListener httpListener;

	public void putDataMap(String key, String value) {
		DataMap.put(key, value);
	}

	public void setHttpListener(String path, HttpListener httpListener) {
		this.httpListener = httpListener;
		StringRequestPost request = new StringRequestPost(HttpMap.Server + "/Api" + path, DataMap, listener, errorListener);
		MyApplication.getInstance().HttpPost(request);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	private Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				int status = new JSONObject(response).optInt("status");
				httpListener.onSuccess(response, status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public interface HttpListener {
		public void onSuccess(String data, int status);
	}
}
