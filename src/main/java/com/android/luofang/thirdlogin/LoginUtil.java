/*
 * Sends a third-party login profile to the backend through Volley and, when the reply carries a
 * utoken, stores it with a timestamp and tells the listener. The URL and the jid and clientid
 * parameters come from static fields in Constant and ShareKey, so those must be set before the
 * call.
 */
package com.android.luofang.thirdlogin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.luofang.model.LoginModel;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtil {
	public static void sendUserInfo(final Context context,final LoginModel data,final LoginInterface listener){
		String url=String.format("https://api.example/Api/sdkLogin?access_token=%s", Constant.mAcessToken);
		Map<String, String> params=new HashMap<String, String>();
		params.put("jid",ShareKey.J_ID);
		params.put("openid", data.getOpenid());
		// Concatenation turns the numeric source into text, so 3 becomes "3".
		params.put("source", data.getSource()+"");
		params.put("avatar", data.getAvatar());
		params.put("nickname", data.getNickname());
		params.put("marking", data.getMarking());
		params.put("clientid", Constant.mCid);
		StringRequestPost postRequest=new StringRequestPost(url, params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject obj = null;
						try {
							obj = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A body that is not JSON ends here, with no toast and no listener call.
						if (obj == null) {
							return;
						}
						String utoken=obj.optString("utoken", "");
						if(TextUtils.isEmpty(utoken)){
							String error=obj.optString("errmsg", "");
							ToastUtil.show(context, "登录失败,"+error);
						}else{
							// The static token is set before the listener runs, so the callback
							// can already read Constant.mUToken.
							Constant.mUToken = utoken;
							Log.i("LoginLog", "utoken received");
							PreferenceUtil.putPreference(context,
									"_UToken",Constant.mUToken);
							long time=System.currentTimeMillis();
							// The save time is stored as decimal epoch milliseconds.
							PreferenceUtil.putPreference(context,
									"_last_utoken_time", Long.toString(time));
							ToastUtil.show(context, "登录成功");
		                    listener.onThirdLoginSuccess(data.getSource(),utoken);
						}
					}
				}, new Response.ErrorListener() {
					// Network errors get no toast and no listener call.
					@Override
					public void onErrorResponse(VolleyError error) {
					}

				});
		MyApplication.getRequestQueue().add(postRequest);
	}
}
