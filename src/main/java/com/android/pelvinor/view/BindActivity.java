/*
 * Binds a phone number to a QQ or wechat login. When the number field reaches 11 characters it
 * asks the server about that user and shows either the register panel (status 0) or the
 * password-bind panel (status 1). Register posts the number, password, SMS code and the
 * third-party openid and profile data; bind posts a login with the same third-party fields. On
 * status 1 both paths save the returned token, jid, logo and IM credentials to static fields and
 * preferences, then open MainActivity. A separate POST requests the SMS code and starts a
 * 60-second countdown that locks the resend button.
 */
package com.android.pelvinor.view;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.luofang.thirdlogin.QQLogin;
import com.android.luofang.thirdlogin.WeiXinLogin;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends BaseActivity {
	ImageView back;
	EditText mobile, bind_pw, pw, com_pw, SMS;
	TextView getSMS, go_reg, go_bind,title;
	LinearLayout ll_reg, ll_bind;
	private TimeCount time;
	String type;
	/**
	 * 验证码
	 */
	private String mVertiCode = "";
	/**
	 * Holds the errmsg of the last SMS reply, toasted after each response; a reply that is not
	 * JSON leaves the previous value, initially empty, in place.
	 */
	private String mErrMsg = "";

	@Override
	protected int layoutId() {
		return com.android.xiantao.R.layout.act_bind;
	}

	/**
	 * Relies on the views looked up in initUI, so those lookups must already have run.
	 */
	@Override
	protected void initData() {
		title.setText("绑定手机号");
		getSMS.setOnClickListener(this);
		go_reg.setOnClickListener(this);
		go_bind.setOnClickListener(this);
		back.setOnClickListener(this);
		// 60000 ms counted down in 1000 ms steps gives a 60-second resend lock that updates once a
		// second.
		time = new TimeCount(60000, 1000);
		MyApplication.getInstance().getUserInfo();
	}

	@Override
	protected void initUI() {
		type = getIntent().getStringExtra("type");
		title = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		mobile = (EditText) findViewById(R.id.mobile);
		getSMS = (TextView) findViewById(R.id.getSMS);
		SMS = (EditText) findViewById(R.id.SMS);
		ll_reg = (LinearLayout) findViewById(R.id.ll_reg);
		ll_bind = (LinearLayout) findViewById(R.id.ll_bind);
		bind_pw = (EditText) findViewById(R.id.bind_pw);
		pw = (EditText) findViewById(R.id.pw);
		com_pw = (EditText) findViewById(R.id.com_pw);
		go_reg = (TextView) findViewById(R.id.go_reg);
		go_bind = (TextView) findViewById(R.id.go_bind);

		mobile.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only a length of exactly 11 sends a checkuser request, so each edit that lands
				// on 11 characters sends one; status 0 shows the register panel, 1 the bind panel,
				// and any other status leaves both panels as they are.
				if (s.length() == 11) {
					HttpMap httpMap = new HttpMap();
					httpMap.putCtl("UserApi");
					httpMap.putAct("checkuser");
					httpMap.putDataMap("username", mobile.getText()
							.toString());
					// In HttpMap, setting the listener is what sends the request, so every field
					// must be put before this call.
					httpMap.setHttpListener(new HttpMap.HttpListener() {
						@Override
						public void onSuccess(String response, String data,
								int status) {
							if (status == 0) {
								ll_reg.setVisibility(View.VISIBLE);
								ll_bind.setVisibility(View.GONE);
							} else if (status == 1) {
								ll_reg.setVisibility(View.GONE);
								ll_bind.setVisibility(View.VISIBLE);
							}
						}
					});
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	@Override
	protected void userCall() {

	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getSMS:
			// Only the phone number is checked here; the countdown starts later, inside the reply
			// handler.
			if (checkInput()) {
				sendVertiCode(mobile.getEditableText().toString().trim());
			}
			break;
		case R.id.go_reg:
			if (checkReg()) {
				HttpMap httpMap = new HttpMap();
				httpMap.putCtl("UserApi");
				httpMap.putAct("register");
				httpMap.putDataMap("username", mobile.getText().toString());
				httpMap.putDataMap("password", pw.getText().toString());
				httpMap.putDataMap("type", type);
				// jid and appid are the same fixed values for every register and bind request.
				httpMap.putDataMap("jid", "1");
				httpMap.putDataMap("appid", "android");
				httpMap.putDataMap("code", SMS.getText().toString());
				// For any type other than QQ or wechat, no openid or moredata is sent.
				if (type.equals("QQ")) {
					httpMap.putDataMap("openid", QQLogin.mOpenId);
					httpMap.putDataMap("moredata", QQLogin.qq_info);
				} else if (type.equals("wechat")) {
					httpMap.putDataMap("openid", WeiXinLogin.openId);
					httpMap.putDataMap("moredata", WeiXinLogin.WX_info);
				}
				httpMap.setHttpListener(new HttpMap.HttpListener() {
					@Override
					public void onSuccess(String response, String data,
							int status) {
						// Any status other than 1 ends here; HttpMap has already toasted the
						// server's info text, so no further message is shown.
						if (status != 1) {
							return;
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(data);
							String utoken = jsonObject.optString("utoken");
							String jid = jsonObject.optString("jid");
							String logo = jsonObject.optString("logo");
							jsonObject.optString("url");
							ShareKey.J_ID = jid;
							ShareKey.logo = logo;
							
							// IM credentials go to application-wide preferences, and the empty
							// catch keeps a failure there from stopping the token save and
							// navigation below.
							try {
								String im_uid = jsonObject.optString("im_uid");
								String im_pwd = jsonObject.optString("im_pwd");
								PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_id", im_uid);
								PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_pw", im_pwd);
							} catch (Exception e) {
							}
							PreferenceUtil.putPreference(BindActivity.this,
									"jid", jid);
							PreferenceUtil.putPreference(BindActivity.this,
									"logo", logo);
							// The token is kept in Constant.mUToken for in-memory use and written
							// to the _UToken preference, with the save time in milliseconds stored
							// as a decimal string.
							Constant.mUToken = utoken;
							PreferenceUtil.putPreference(BindActivity.this,
									"_UToken", Constant.mUToken);
							long time = System.currentTimeMillis();
							PreferenceUtil.putPreference(BindActivity.this,
									"_last_utoken_time", Long.toString(time));
							Intent intent = new Intent(BindActivity.this,
									MainActivity.class);
							startActivity(intent);
							// Register closes this screen after starting MainActivity.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;
		case R.id.go_bind:
			if (checkBind()) {
				HttpMap httpMap = new HttpMap();
				httpMap.putCtl("UserApi");
				httpMap.putAct("login");
				httpMap.putDataMap("username", mobile.getText().toString());
				httpMap.putDataMap("password", bind_pw.getText().toString());
				httpMap.putDataMap("type", type);
				httpMap.putDataMap("jid", "1");
				httpMap.putDataMap("appid", "android");
				if (type.equals("QQ")) {
					httpMap.putDataMap("openid", QQLogin.mOpenId);
					httpMap.putDataMap("moredata", QQLogin.qq_info);
				} else if (type.equals("wechat")) {
					httpMap.putDataMap("openid", WeiXinLogin.openId);
					httpMap.putDataMap("moredata", WeiXinLogin.WX_info);
				}
				httpMap.setHttpListener(new HttpMap.HttpListener() {
					@Override
					public void onSuccess(String response, String data,
							int status) {
						if (status != 1) {
							return;
						}
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(data);
							String utoken = jsonObject.optString("utoken");
							String jid = jsonObject.optString("jid");
							String logo = jsonObject.optString("logo");
							jsonObject.optString("logo");
							ShareKey.J_ID = jid;
							ShareKey.logo = logo;
							PreferenceUtil.putPreference(BindActivity.this,
									"jid", jid);
							PreferenceUtil.putPreference(BindActivity.this,
									"logo", logo);
							
							try {
								String im_uid = jsonObject.optString("im_uid");
								String im_pwd = jsonObject.optString("im_pwd");
								PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_id", im_uid);
								PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_pw", im_pwd);
							} catch (Exception e) {
							}
							Constant.mUToken = utoken;
							PreferenceUtil.putPreference(BindActivity.this,
									"_UToken", Constant.mUToken);
							long time = System.currentTimeMillis();
							PreferenceUtil.putPreference(BindActivity.this,
									"_last_utoken_time", Long.toString(time));
							Intent intent = new Intent(BindActivity.this,
									MainActivity.class);
							// Unlike register, bind starts MainActivity without calling finish, so
							// this screen stays on the back stack behind it.
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	/**
	 * Locks the SMS button for the countdown: each tick shows the whole seconds left, e.g. 59000
	 * ms remaining shows 59秒, and finishing makes the button clickable again with a retry label.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getSMS.setText("重新验证");
			getSMS.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getSMS.setClickable(false);
			getSMS.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * Posts the number as tel to the SMS endpoint with the access token in the query string, keeps
	 * the reply's code and errmsg, and toasts the message.
	 */
	private void sendVertiCode(String tel) {
		Log.i("VertiCode", "sendVertiCode, tel = " + tel);
		String url = String.format(
				"https://h.mall.example/Api/mobile_user_message?access_token=%s",
				Constant.mAcessToken);

		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						destroyDialog();
						Log.e("sms", response);
						JSONObject object = null;
						try {
							object = new JSONObject(response);
							// The countdown starts whenever the body parses as JSON, whatever it
							// contains; a body that is not JSON leaves the button clickable.
							time.start();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (object != null) {
							// Missing code or errmsg fields become empty strings rather than null.
							mVertiCode = object.optString("code", "");
							mErrMsg = object.optString("errmsg", "");
						}
						ToastUtil.show(mContext, mErrMsg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						destroyDialog();
						// A network failure is only logged; no countdown starts, so the user can
						// request a code again at once.
						Log.i("VertiCode", "error = " + error.getMessage());
					}
				});
		// This request goes through the activity's own queue, not through HttpMap and the
		// application queue.
		getRequestQueue().add(request);
	}

	/**
	 * Returns true only for a non-empty number that Utils.isMobileNO accepts; each failing case
	 * shows its own toast.
	 */
	private boolean checkInput() {
		boolean result = false;

		String tel = mobile.getEditableText().toString();

		if (TextUtils.isEmpty(tel)) {
			ToastUtil.show(mContext, "请输入手机号");
		} else if (!Utils.getInstance().isMobileNO(tel)) {
			ToastUtil.show(mContext, "请输入正确的手机号");
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * Bind needs only a non-empty number and password; the number's format is not checked here.
	 */
	private boolean checkBind() {
		boolean result = false;
		if (TextUtils.isEmpty(mobile.getText().toString())) {
			ToastUtil.show(mContext, "请输入手机号");
		} else if (TextUtils.isEmpty(bind_pw.getText().toString())) {
			ToastUtil.show(mContext, "请输入密码");
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Checks number, SMS code, password, confirmation and their equality in that order, toasting
	 * only the first problem; the code is only checked for being non-empty.
	 */
	private boolean checkReg() {
		boolean result = false;
		if (TextUtils.isEmpty(mobile.getEditableText().toString())) {
			ToastUtil.show(mContext, "请输入手机号");
		} else if (TextUtils.isEmpty(SMS.getText().toString())) {
			ToastUtil.show(mContext, "请输入正确验证码");
		} else if (TextUtils.isEmpty(pw.getText().toString())) {
			ToastUtil.show(mContext, "请输入密码");
		} else if (TextUtils.isEmpty(com_pw.getText().toString())) {
			ToastUtil.show(mContext, "请输入确认密码");
		} else if (!com_pw.getText().toString().equals(pw.getText().toString())) {
			ToastUtil.show(mContext, "请输入相同密码");
		} else {
			result = true;
		}
		return result;
	}
}
