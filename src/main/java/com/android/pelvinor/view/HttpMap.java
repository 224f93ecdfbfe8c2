/*
 * Collects a controller name, an action name and form fields, then POSTs them through the
 * application's request queue, either to Server/ctl/act or to a URL the caller gives. Setting the
 * listener is what sends the request, so ctl, act and all fields must be put first. Each reply is
 * parsed as JSON: its info text is toasted, data goes into a static field, and status and data are
 * passed to the listener; a reply that is not JSON only has its stack trace printed. A failed
 * request toasts the error message.
 */
package com.android.pelvinor.view;

import android.annotation.SuppressLint;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.application.MyApplication;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpMap {
	private Map<String, String> DataMap = new HashMap<String, String>();
	private String ctl;
	private String act;
	private String mode;
	public static boolean Debug = true;
	public static String Server = "https://h.mall.example";

	private HttpListener httpListener;
	private String Url;
	/**
	 * Static, so it holds the data field of whichever reply arrived last across all instances.
	 */
	public static String data;
	private String responsStr;

	public void putMode(String mode) {
		this.mode = mode;
	}

	public void putCtl(String ctl) {
		this.ctl = ctl;
	}

	public Response.ErrorListener getErrorListener() {
		return errorListener;
	}

	public Response.Listener getListener() {
		return listener;
	}

	public void putAct(String act) {
		this.act = act;
	}

	public void putDataMap(String key, String value) {
		DataMap.put(key, value);
	}

	public Map<String, String> getDataMap() {
		return DataMap;
	}

	public String getURL() {
		// With ctl UserApi and act login this gives Server + "/UserApi/login"; a ctl or act that
		// was never set appears as null in the path.
		Url = Server + "/" + ctl + "/" + act;
		return Url;
	}

	public void setHttpListener(HttpListener httpListener) {
		this.httpListener = httpListener;
		sendHttp();
	}

	/**
	 * Ignores ctl and act and posts the fields to the given URL.
	 */
	public void setHttpListener(String url, HttpListener httpListener) {
		this.httpListener = httpListener;
		sendHttp(url);
	}

	private Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtil.show(MyApplication.getInstance(), "请求失败," + error.getMessage());
		}
	};

	private Response.Listener<String> listener = new Response.Listener<String>() {
		@SuppressLint("NewApi")
		@Override
		public void onResponse(String response) {
			Log.e("response", response);
			responsStr = response;
			try {
				JSONObject json = new JSONObject(responsStr);
				String info = json.optString("info");
				Log.e("info", info);
				ToastUtil.show(MyApplication.getInstance(), info);
				// A missing or non-numeric status reads as 0, which callers handle as a real
				// status value.
				int status = json.optInt("status");
				data = json.optString("data");
				if (httpListener != null) {
					httpListener.onSuccess(responsStr, data, status);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public interface HttpListener {
		public void onSuccess(String response, String data, int status);
	}

	private void sendHttp() {
		StringRequestPost request = new StringRequestPost(getURL(), getDataMap(), getListener(), getErrorListener());
		MyApplication.getInstance().HttpPost(request);
	}

	private void sendHttp(String url) {
		StringRequestPost request = new StringRequestPost(url, getDataMap(), getListener(), getErrorListener());
		MyApplication.getInstance().HttpPost(request);
	}
}
