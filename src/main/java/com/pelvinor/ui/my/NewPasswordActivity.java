/*
 * Completes password recovery. The phone number and verification code arrive from the previous
 * screen as "TEL" and "CODE" extras, and the new password is typed twice. These values and
 * ShareKey.J_ID are posted with type "forgetPwd". checkPswdInput must succeed before resetPassword
 * runs, because it is the only place that sets mNpswd. A reply with a non-empty utoken replaces
 * Constant.mUToken, persists it, opens WXEntryActivity and broadcasts "_login_change".
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码
 */

public class NewPasswordActivity extends BaseActivity {
	EditText new_pswd_0;//第一次输入密码
	EditText new_pswd_1;//第二次输入密码
	RelativeLayout new_ok;//确认
	ImageView iv_back;
	String mMobile = "";// 从上个activity传过来的手机号
	String mCode = "";// 上个activity收到的验证码
	String mNpswd = "";// 密码
	String mErrMsg="";
	@Override
	protected int layoutId() {
		return R.layout.new_password;
	}

	@Override
	protected void initData() {
		if (getIntent() != null) {
			// If an extra is absent, getStringExtra returns null and overwrites the empty-string
			// default.
			mMobile = getIntent().getStringExtra("TEL");//获取上一个页面传值
			mCode = getIntent().getStringExtra("CODE");
		}
	}

	@Override
	protected void initUI() {
		new_pswd_0 = (EditText) findViewById(R.id.new_pswd_0);//新密码
		new_pswd_1 = (EditText) findViewById(R.id.new_pswd_1);//确认密码
		new_ok = (RelativeLayout) findViewById(R.id.new_ok);//确认按钮
		new_ok.setOnClickListener(this);
		iv_back= (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void userCall() {

	}

	@Override
	public void onClick(View v) {//点击事件
		switch (v.getId()) {
		case R.id.new_ok://重置密码
			// resetPassword sends mNpswd, which the passing check has just filled from the first
			// field.
			if (checkPswdInput()) {
				resetPassword(mMobile, mNpswd);
			}
			break;
			case R.id.iv_back:
			this.finish();
				break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when both fields are non-empty and equal. For example, "abc1"/"abc1"
	 * passes, while "abc1"/"abc2" shows the mismatch toast and returns false. No length or
	 * character rules are applied.
	 */
	private boolean checkPswdInput() {// 检查是否可设置密码
		boolean result = false;
		String input0 = new_pswd_0.getEditableText().toString();
		String input1 = new_pswd_1.getEditableText().toString();
		if (TextUtils.isEmpty(input0) || TextUtils.isEmpty(input1)) {
			ToastUtil.show(mContext, "密码不能为空");
		} else {
			if (!input0.equals(input1)) {
				ToastUtil.show(mContext, "两次密码不一致");
			}
			if (input0.equals(input1)) {
				mNpswd = new_pswd_0.getEditableText().toString();
				result = true;
			}
		}
		return result;
	}

	private void resetPassword(String mobile,String newpassword) {// 提交新密码
		String url = String.format("https://api.shop.example/Api/mobile_userinfo_update?access_token=%s", Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "forgetPwd");
		params.put("mobile", mobile);//手机号
		params.put("newpassword", newpassword);//新密码
		params.put("code", mCode);//验证码

		params.put("jid", ShareKey.J_ID);//唯一标识

		StringRequestPost request = new StringRequestPost(url,
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						destroyDialog();
							JSONObject obj;
						try {
							obj = new JSONObject(response);
						
						// getString throws if errcode is missing, which lands in the catch with
						// the dialog already closed and no toast. An errcode of "0" only toasts
						// errmsg; every other value goes on to the utoken check.
						if (obj.getString("errcode").equals("0")) {
								mErrMsg = obj.optString("errmsg", "");
							ToastUtil.show(mContext,
									mErrMsg);
						
						} else {
							String utoken = obj.optString("utoken", "");
							// A reply that is not "0" and has no utoken shows nothing and leaves
							// the screen open.
							if (!TextUtils.isEmpty(utoken)) {

								// The token is stored before navigating and broadcasting, so
								// WXEntryActivity and any "_login_change" receiver see the new
								// Constant.mUToken.
								Constant.mUToken = utoken;
								PreferenceUtil.putPreference(mContext,
										"_UToken", Constant.mUToken);
								ToastUtil.show(mContext, "找回密码成功");
									goToLogin();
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
						// On network failure only the dialog closes; no message is shown and the
						// typed passwords remain for another try.
						destroyDialog();
					}
				});
		showLoading();
		getRequestQueue().add(request);
	}

	private void goToLogin() {// 找回密码成功后跳转

		Intent intent = new Intent(this, WXEntryActivity.class);
		startActivity(intent);
		finish();
	}
	private void notifyKeFu() {// 广播登录状态变化
		Intent intent =new Intent();
		// The broadcast carries only an action, so any receiver registered for "_login_change"
		// gets it.
		intent.setAction("_login_change");
		sendBroadcast(intent);
	}
}
