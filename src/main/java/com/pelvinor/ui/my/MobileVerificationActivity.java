/*
 * Resets a forgotten password by phone. Tapping mobile_yanzheng validates the number and asks the
 * message endpoint to send a code with verify "user_exist", starting a 60-second TimeCount
 * lockout. Tapping mobile_ok runs the phone, code and new-password checks in that order, then
 * posts type "forgetPwd" with the number, new password, code and ShareKey.J_ID. A reply carrying a
 * non-empty utoken stores it in memory and in preferences, closes the screen and sends the
 * "_login_change" broadcast. Tapping kehu_phone1 opens the dialer with a fixed number.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileVerificationActivity extends BaseActivity {

	ImageView iv_back;
	RelativeLayout mobile_regeister;
	EditText mobile_phone, mobile_password;
	TextView mobile_yanzheng;
	TextView mobile_ok;
	EditText et_pswd_0, et_pswd_1;
	String mPswd = "";
	LinearLayout kehu_phone1;
	TextView kehu_phonete1;

	private TimeCount time;
	private String mVertiCode = "";
	private String mErrMsg = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.mobile_yanzheng:
			if (checkInput()) {
				sendVertiCode(mobile_phone.getEditableText().toString().trim());
				time.start();
			}
			break;
		case R.id.kehu_phone1:
			dialKehuPhone();
			break;
		case R.id.mobile_ok:
			// The checks run left to right and stop at the first failure, so a tap shows at most
			// one validation toast.
			if (checkInput() && checkVertiCode() && checkPswdInput()) {
				// Uses getText without trim, so the number is sent exactly as typed, unlike the
				// trimmed one sendVertiCode receives.
				resetPassword(mobile_phone.getText().toString(), et_pswd_0
						.getText().toString());
			}
			break;
		}
	}

	private void resetPassword(String mobile, String newpassword) {
		// 找回密码：type：forgetPwd mobile：手机号 newpassword：密码
		String url = String.format("https://api.example/Api/mobile_userinfo_update?access_token=%s",
				Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "forgetPwd");
		params.put("mobile", mobile);
		params.put("newpassword", newpassword);
		params.put("jid", ShareKey.J_ID);
		// The code is read from mobile_password, the same field checkVertiCode validates as the
		// code.
		params.put("code", mobile_password.getEditableText().toString());

		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						destroyDialog();
						try {
							JSONObject obj = new JSONObject(response);

							// getString throws JSONException when errcode is absent, and the catch
							// below absorbs it, so the dialog closes with no toast. An errcode of
							// "0" toasts errmsg; any other value falls through to the utoken
							// check.
							if (obj.getString("errcode").equals("0")) {
								mErrMsg = obj.optString("errmsg", "");
								ToastUtil.show(mContext, mErrMsg);
							} else {
								String utoken = obj.optString("utoken", "");
								// A reply with no utoken, or an empty one, ends with no toast and
								// the screen left open.
								if (!TextUtils.isEmpty(utoken)) {
									Constant.mUToken = utoken;
									PreferenceUtil.putPreference(mContext,
											"_UToken", Constant.mUToken);
									ToastUtil.show(mContext, "找回密码成功");
									// finish() only schedules the close, so notifyKeFu still runs
									// and the broadcast goes out afterwards.
									goToMainActivity();
									notifyKeFu();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						destroyDialog();
					}
				});
		showLoading();
		getRequestQueue().add(request);

	}

	private void goToMainActivity() {
		finish();
	}

	private void notifyKeFu() {
		Intent intent = new Intent();
		// A bare broadcast with only this action string and no extras, so receivers can match only
		// on the action.
		intent.setAction("_login_change");
		sendBroadcast(intent);
	}

	@Override
	protected int layoutId() {
		return R.layout.mobile_verification;
	}

	@Override
	protected void initData() {
		// 60000 ms in 1000 ms steps gives a one-minute lockout after each send.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		mobile_yanzheng = (TextView) findViewById(R.id.mobile_yanzheng);
		mobile_yanzheng.setOnClickListener(this);
		mobile_regeister = (RelativeLayout) findViewById(R.id.mobile_regeister);
		mobile_regeister.setOnClickListener(this);
		mobile_ok = (TextView) findViewById(R.id.mobile_ok);
		mobile_ok.setOnClickListener(this);

		mobile_phone = (EditText) findViewById(R.id.mobile_phone);
		mobile_password = (EditText) findViewById(R.id.mobile_password);
		kehu_phone1 = (LinearLayout) findViewById(R.id.kehu_phone1);
		kehu_phone1.setOnClickListener(this);
		kehu_phonete1 = (TextView) findViewById(R.id.kehu_phonete1);

		et_pswd_0 = (EditText) findViewById(R.id.et_pswd_0);
		et_pswd_1 = (EditText) findViewById(R.id.et_pswd_1);

	}

	@Override
	protected void userCall() {

	}

	private void sendVertiCode(String tel) {
		Log.i("AppDebug", "sendVertiCode, tel = " + tel);

		String url = String.format("https://api.example/Api/mobile_user_message?access_token=%s", Constant.mAcessToken);

		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);
		// Besides the number, this send carries verify "user_exist", which the binding screen's
		// request does not.
		params.put("verify", "user_exist");

		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.e("VertiCode_response", response);
						destroyDialog();
						Log.i("AppDebug", "response = " + response);

						JSONObject object = null;
						try {
							object = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (object != null) {
							mVertiCode = object.optString("code", "");
							mErrMsg = object.optString("errmsg", "");
						}
						ToastUtil.show(mContext, mErrMsg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						destroyDialog();
						Log.i("AppDebug", "error = " + error.getMessage());
					}
				});
		showLoading();
		getRequestQueue().add(request);

	}

	private void goToNewPasswordActivity() {
		Intent intent = new Intent(this, NewPasswordActivity.class);
		intent.putExtra("TEL", mobile_phone.getEditableText().toString());
		intent.putExtra("CODE", mobile_password.getEditableText().toString());
		startActivity(intent);
		finish();
	}

	private void dialKehuPhone() {
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:4000000000"));
		// ACTION_DIAL only fills in the dialer, and the user still places the call. NEW_TASK
		// starts the dialer in its own task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

	}

	private boolean checkInput() {

		boolean result = false;
		String tel = mobile_phone.getEditableText().toString();
		if (TextUtils.isEmpty(tel)) {
			ToastUtil.show(mContext, "请输入手机号");
		} else if (!Utils.getInstance().isMobileNO(tel)) {
			ToastUtil.show(mContext, "请输入正确的手机号");
		} else {
			result = true;
		}
		return result;

	}

	private boolean checkVertiCode() {

		boolean result = false;
		String code = mobile_password.getEditableText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(mContext, "请输入验证码");
		} else {
			result = true;
		}
		return result;

	}

	/**
	 * Same countdown as on the binding screen, driving mobile_yanzheng through the activity's
	 * fields.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			mobile_yanzheng.setText("重新验证");
			mobile_yanzheng.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Disabling on every tick keeps the label untappable for the whole minute; with 30500
			// ms left it shows 30.
			mobile_yanzheng.setClickable(false);
			mobile_yanzheng.setText(millisUntilFinished / 1000 + "秒");
		}

	}

	private boolean checkPswdInput() {

		boolean result = false;
		String pswd0 = et_pswd_0.getEditableText().toString();
		String pswd1 = et_pswd_1.getEditableText().toString();
		// The empty check comes first and equality second, so only non-empty, equal entries return
		// true.
		if (TextUtils.isEmpty(pswd0) || TextUtils.isEmpty(pswd1)) {
			ToastUtil.show(mContext, "密码不能为空");
		} else if (!pswd0.equals(pswd1)) {
			ToastUtil.show(mContext, "两次密码不一致");
		}

		else if (!pswd0.equals(pswd1)) {
			mPswd = et_pswd_0.getEditableText().toString();
		}

		else {
			result = true;
		}
		return result;

	}

}
