/*
 * Completes a WeChat login from an authorization code. getWeiXinInfo exchanges the code for an
 * openid and access token over AsyncHttpClient and attaches a backend account-check listener to an
 * HttpMap. It then calls getUserInfo, which fetches the profile with Volley and saves the avatar
 * and nickname as a JSON string in the static WX_info. Because openId and WX_info are static, each
 * login overwrites the values all instances share.
 */
package com.android.luofang.thirdlogin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.luofang.model.LoginModel;
import com.android.pelvinor.view.BindActivity;
import com.android.pelvinor.view.HttpMap;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.volley.StringRequestGet;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinLogin {
private static final String TAG="WX_Login";
/**
 * The source code sent with WeChat profiles; QQLogin uses 1.
 */
private static final int SOURCE=3;
private Context context;
private LoginInterface  mListener;
public static String WX_info;
public static String openId;
public WeiXinLogin(Context context,LoginInterface listener){
	this.context=context;
	mListener=listener;
}
public void getWeiXinInfo(String code){
	Log.i(TAG,"getWeiXinOpenId------------------------");
	// The code is appended to the query as given, with grant_type authorization_code.
	final String getWeiXinOpenIdUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code="+code+"&grant_type=authorization_code";
	AsyncHttpClient client=new AsyncHttpClient();
	client.get(getWeiXinOpenIdUrl, new AsyncHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Decoded with the platform default charset, which is UTF-8 on Android.
			String result=new String(responseBody);
			Log.e(TAG, "result----------getWeiXinOpenId------------");
			try {
				JSONObject object=new JSONObject(result);
				// A reply without openid, such as an error body, throws here and skips both the
				// check listener and the profile fetch.
				openId=object.getString("openid");
				
				Log.e("wxd_openId", openId);
				HttpMap httpMap = new HttpMap();
				httpMap.putCtl("UserApi");
				httpMap.putAct("checkthirdpartyuser");
				httpMap.putDataMap("type", "wechat");
				httpMap.putDataMap("openid", openId);
				httpMap.putDataMap("appid", "android");
				httpMap.setHttpListener(new HttpMap.HttpListener() {
					@Override
					public void onSuccess(String response, String data, int state) {
						Log.e("weixin", response);
						// Handled the same way as the QQ flow: state 0 opens BindActivity tagged
						// wechat, state 1 stores the account data, and other states do nothing.
						if(state == 0){
							Intent intent = new Intent(context, BindActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("type", "wechat");
							context.startActivity(intent);
						}else if(state == 1){
							try {
								JSONObject jsonObject = new JSONObject(data);
								String utoken = jsonObject.optString("utoken");
								String jid = jsonObject.optString("jid");
								String logo = jsonObject.optString("logo");
								jsonObject.optString("logo");
								ShareKey.J_ID = jid;
								ShareKey.logo = logo;
							   
								PreferenceUtil.putPreference(context, "jid", jid);
								PreferenceUtil.putPreference(context,
										"logo", logo);
								String im_uid = jsonObject.optString("im_uid");
								String im_pwd = jsonObject.optString("im_pwd");
								PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_id", im_uid);
								PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_pw", im_pwd);
								Constant.mUToken = utoken;
								PreferenceUtil.putPreference(context,
										"_UToken",Constant.mUToken);
								long time=System.currentTimeMillis();
								PreferenceUtil.putPreference(context,
										"_last_utoken_time", Long.toString(time));
								// MainActivity is started from the stored context, so
								// FLAG_ACTIVITY_NEW_TASK is set.
								Intent intent = new Intent(context, MainActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
				
				// This is read after openId is stored, so a missing access_token leaves openId set
				// but skips the profile fetch.
				String accessToken=object.getString("access_token");
				Log.i(TAG, "WeiXinLogin,openId:"+openId);
				getUserInfo(accessToken, openId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Failures are only logged, so the login stops here with no user feedback.
			Log.d("WX_Fail", "result---------------------failure------------");
		}
	});
	
}
/**
 * Fetches the WeChat profile for the given token and openid. Both values go into the URL as given.
 */
public void getUserInfo(String access_token,String openid){
	String url=String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s",access_token, openid);
	StringRequestGet request=new StringRequestGet(url, 
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					String openid;
					String head ;
					String nickname;
					String unionid ;
					try {
						JSONObject json = new JSONObject(response);
						// optString yields an empty string for a missing key, so an error reply
						// still sets WX_info, with an empty photo and nickname.
						openid = json.optString("openid");
						head = json.optString("headimgurl");
						nickname = json.optString("nickname");
						Map<String, String> map = new HashMap<String, String>();
						map.put("photo",head);
						map.put("nickname",nickname);
						WX_info = StringRequestPost.Map2JsonStr(map);
						unionid = json.optString("unionid");
						LoginModel model=new LoginModel();
						model.setAvatar(head);//头像地址
						// Marking takes the unionid here, where the QQ flow uses the access token.
						model.setMarking(unionid);
						model.setOpenid(openid);//平台分配的id
						model.setNickname(nickname);//昵称
						model.setSource(SOURCE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
			, new Response.ErrorListener() {
				// Request errors are not handled.
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
	MyApplication.getRequestQueue().add(request);
}



}
