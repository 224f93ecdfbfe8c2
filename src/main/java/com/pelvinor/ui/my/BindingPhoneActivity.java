/*
 * Binds a phone number to the signed-in account in two server round trips. Tapping
 * zhaohui_yanzheng validates the number, posts it to the message endpoint and starts a 60-second
 * TimeCount that blocks repeat taps. Tapping zhaohui_ok validates the number and the typed code,
 * then posts mobile, code, the stored user token and type "setMobile" to the update endpoint. Each
 * request opens a loading dialog that both its success and its error listener dismiss. The screen
 * closes only when the update reply's errcode is "ok".
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingPhoneActivity extends BaseActivity {

	ImageView iv_back;
	RelativeLayout zhaohui_ok;
	EditText zhaohui_phone, zhaohui_yanzhengm;
	TextView zhaohui_yanzheng;

	/**
	 * Created in initData, and onClick calls time.start(), so initData must have run before the
	 * first click.
	 */
	private TimeCount time;
	/**
	 * Takes the "code" field of a send reply, and is overwritten with errmsg by a bind reply,
	 * which is then toasted.
	 */
	private String mVertiCode = "";
	private String mErrMsg = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.zhaohui_yanzheng:
			// The countdown starts only after the number passes checkInput. It starts as soon as
			// the request is queued, before any reply, so the button is locked for 60 seconds
			// whatever the send result.
			if (checkInput()) {
				sendVertiCode(zhaohui_phone.getEditableText().toString().trim());
				time.start();
			}
			break;
		case R.id.zhaohui_ok:
			// && short-circuits, so the code field is checked, and its toast shown, only when the
			// number is valid.
			if (checkInput() && checkVertiCode()) {
				bindPhone(zhaohui_phone.getEditableText().toString()
						.trim());
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.bangdingsj;
	}

	@Override
	protected void initData() {
		// 60000 ms in 1000 ms steps, so the label updates about once a second for one minute.
		time = new TimeCount(60000, 1000);
	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		zhaohui_yanzheng = (TextView) findViewById(R.id.zhaohui_yanzheng);
		zhaohui_yanzheng.setOnClickListener(this);
		zhaohui_ok = (RelativeLayout) findViewById(R.id.zhaohui_ok);
		zhaohui_ok.setOnClickListener(this);

		zhaohui_phone = (EditText) findViewById(R.id.zhaohui_phone);
		zhaohui_yanzhengm = (EditText) findViewById(R.id.zhaohui_yanzhengm);

	}

	@Override
	protected void userCall() {

	}

	private void sendVertiCode(String tel) {
		Log.i("AppDebug", "sendVertiCode, tel = " + tel);
		String url = String.format("https://api.example/Api/mobile_user_message?access_token=%s",
						Constant.mAcessToken);

		Map<String, String> params = new HashMap<String, String>();
		params.put("tel", tel);

		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Dismissed before parsing so the dialog closes even when the body is not
						// JSON.
						destroyDialog();
						Log.i("AppDebug", "response = " + response);
						JSONObject object = null;
						try {
							object = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// When parsing fails, object stays null and mErrMsg keeps its previous
						// value, which starts empty. That value is what gets toasted.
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

	/** 绑定手机号 **/
	private void bindPhone(String tel) {
		// Posts the number, the user token and the untrimmed text of zhaohui_yanzhengm as the
		// code, and closes the screen on success.
		Log.i("AppDebug", "sendVertiCode, tel = " + tel);
		String url = String.format("https://api.example/Api/mobile_userinfo_update?access_token=%s",
						Constant.mAcessToken);

		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);
		params.put("mobile", tel);
		params.put("type", "setMobile");
		params.put("code", zhaohui_yanzhengm.getEditableText().toString());
		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						destroyDialog();
						Log.i("AppDebug", "response = " + response);
						JSONObject object = null;
						try {
							object = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						if (object != null) {
							mVertiCode = object.optString("errmsg", "");
							// optString returns "" when errcode is missing, so only an explicit
							// "ok" closes the screen. The errmsg is toasted either way.
							if ("ok".equals(object.optString("errcode"))) {
								finish();
							}
						}
						ToastUtil.show(mContext, mVertiCode);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only closes the dialog. No message is shown and the
						// screen stays open.
						destroyDialog();
						Log.i("AppDebug", "error = " + error.getMessage());
					}
				});
		showLoading();
		getRequestQueue().add(request);

	}

	private void goToMyActivity() {
		Intent intent = new Intent(this, MyActivity.class);
		intent.putExtra("TEL", zhaohui_phone.getEditableText().toString());
		startActivity(intent);
		finish();
	}

	private boolean checkInput() {

		boolean result = false;
		// Validates the untrimmed text, while onClick trims separately before sending.
		String tel = zhaohui_phone.getEditableText().toString();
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
		String code = zhaohui_yanzhengm.getEditableText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(mContext, "请输入验证码");
		} else {
			result = true;
		}
		return result;

	}

	/**
	 * Drives the countdown label on zhaohui_yanzheng. As an inner class it reaches the activity's
	 * view fields directly.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		public void onFinish() {// 计时完毕时触发
			// Restores the label and re-enables taps so another code can be requested.
			zhaohui_yanzheng.setText("重新验证");
			zhaohui_yanzheng.setClickable(true);
		}

		public void onTick(long millisUntilFinished) {// 计时过程显示
			zhaohui_yanzheng.setClickable(false);
			// Integer division drops the fraction: with 59400 ms left the label shows 59.
			zhaohui_yanzheng.setText(millisUntilFinished / 1000 + "秒");
		}

	}

}
