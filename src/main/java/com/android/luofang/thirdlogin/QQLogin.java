/*
 * Handles the QQ SDK's login callback and gathers the user's QQ profile. onComplete needs a
 * non-empty JSON result. It keeps the openid and access token, attaches a backend account-check
 * listener to an HttpMap, then asks the SDK for the profile through GetInfoListener. That listener
 * saves the avatar and nickname as a JSON string in the static qq_info. Because mOpenId and
 * qq_info are static, every instance shares the values from the last login.
 */
package com.android.luofang.thirdlogin;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.luofang.model.LoginModel;
import com.android.pelvinor.view.BindActivity;
import com.android.pelvinor.view.HttpMap;
import com.android.pelvinor.view.ZActivityManager;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.volley.StringRequestPost;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin implements IUiListener{
	private Context context;

	public Tencent mTencent;
	public static String mOpenId="";
	private String mAccessToken="";
	public static String qq_info;
	private String clientid="";
	private String avatar;
	private String nickname;
	private LoginInterface mLoginListener;

	public QQLogin(Context context,LoginInterface listener) {
		this.context = context;
		// mTencent is an instance field that starts null, so each QQLogin creates its own Tencent
		// instance.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(
					"YOUR_QQ_APP_ID", context);
		}
		mLoginListener=listener;
	}

	@Override
	public void onComplete(Object response) {
		if (null == response) {
			Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT)
					.show();
			;
			return;
		}
		JSONObject jsonResponse = (JSONObject) response;
		// An empty object such as {} is treated the same as a missing response.
		if (null != jsonResponse && jsonResponse.length() == 0) {
			Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT)
					.show();
			;
			return;
		}
		String openId = null;
		String accessToken = null;
		// If openid is missing, both reads are skipped and both values stay null; if only
		// access_token is missing, just the token stays null. In either case the flow continues.
		try {
			openId = jsonResponse.getString("openid");
			accessToken = jsonResponse.getString("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("LoginLog", "onComplete, openid = "+openId);
		mOpenId=openId;
		mAccessToken=accessToken;

		HttpMap httpMap = new HttpMap();
		httpMap.putCtl("UserApi");
		httpMap.putAct("checkthirdpartyuser");
		httpMap.putDataMap("type", "QQ");
		httpMap.putDataMap("openid", mOpenId);
		httpMap.putDataMap("appid", "android");
		httpMap.setHttpListener(new HttpMap.HttpListener() {
			@Override
			public void onSuccess(String response, String data, int state) {
				// State 0 opens BindActivity tagged QQ. FLAG_ACTIVITY_NEW_TASK lets a non-Activity
				// context start it. States other than 0 and 1 do nothing.
				if(state == 0){
					Intent intent = new Intent(context, BindActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("type", "QQ");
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
						// Any exception while saving the IM credentials is swallowed, so the token
						// is still saved.
						try {
							String im_uid = jsonObject.optString("im_uid");
							String im_pwd = jsonObject.optString("im_pwd");
							PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_id", im_uid);
							PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_pw", im_pwd);
						} catch (Exception e) {
						}
						Constant.mUToken = utoken;
						PreferenceUtil.putPreference(context,
								"_UToken",Constant.mUToken);
						long time=System.currentTimeMillis();
						PreferenceUtil.putPreference(context,
								"_last_utoken_time", Long.toString(time));
						// The intent is started from the activity ZActivityManager reports as
						// last, so no new-task flag is set.
						Intent intent=new Intent(ZActivityManager.getInstance().getLastActivity(), MainActivity.class);
						ZActivityManager.getInstance().getLastActivity().startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		doComplete(jsonResponse);

	}

	/**
	 * Ignores the auth values and only fetches the profile. Because it is protected, a subclass
	 * can override it.
	 */
	protected void doComplete(JSONObject values) {
		getUserInfo();
	}

	@Override
	public void onError(UiError e) {
		Toast.makeText(context, R.string.auth_failure, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel() {
		Toast.makeText(context, R.string.auth_cancel ,Toast.LENGTH_SHORT).show();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// The token comes from mTencent's QQToken, not from mAccessToken.
		UserInfo userInfo = new UserInfo(context, mTencent.getQQToken());
		userInfo.getUserInfo(new GetInfoListener());
	}
	class GetInfoListener implements IUiListener{

		@Override
		public void onCancel() {
		}

		@Override
		public void onComplete(Object response) {
			JSONObject json= (JSONObject) response;
			Log.i("LoginLog", "GetInfoListener, "+json.toString());
			// optString returns an empty string for a missing key, so an incomplete reply still
			// yields qq_info.
			avatar=json.optString("figureurl_qq_1");
			nickname=json.optString("nickname");
			Map<String, String> map=new HashMap<String, String>();
			map.put("photo", avatar);
			map.put("nickname", nickname);
			qq_info=StringRequestPost.Map2JsonStr(map);
			// Both marking and the local clientid take the access token. The local variable
			// shadows the field of the same name, which stays empty.
			String marking =mAccessToken;
			String clientid =mAccessToken;
			LoginModel model=new LoginModel();
			model.setAvatar(avatar);//头像地址
			model.setMarking(marking);//授权码
			model.setNickname(nickname);//昵称
			model.setOpenid(mOpenId);//平台分配的id
			model.setOpenid(clientid);
			// Source 1 marks QQ; WeiXinLogin uses 3.
			model.setSource(1);
		}

		@Override
		public void onError(UiError error) {
		}
		
	}

}
