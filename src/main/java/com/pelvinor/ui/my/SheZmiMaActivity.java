/*
 * Changes a password on the server for the signed-in user, who is identified by the shared token
 * Constant.mUToken. Tapping OK runs checkInput, and if the three fields pass, editPassword posts
 * the old and the new password with type "edit". The response text is shown as a toast. Only an
 * errcode of "ok" leads on to writing a preference, opening AccountcenterActivity and closing this
 * screen.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SheZmiMaActivity extends BaseActivity {
	
	EditText shezhi_old_pswd;
	EditText shezhi_new_pswd0;
	EditText shezhi_new_pswd1;
	
	ImageView iv_back;
	LinearLayout shezhi_mima;
	LinearLayout shezhi_nicheng;
	RelativeLayout shezhi_ok;
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:{		
			this.finish();
		}break;
		case R.id.shezhi_ok:{
			if(checkInput()){
				// Both values are trimmed before sending, while checkInput tested the untrimmed
				// text.
				editPassword( shezhi_old_pswd.getEditableText().toString().trim(),
						shezhi_new_pswd0.getEditableText().toString().trim());
			}
		}break;
		default:
			break;
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.shezhi_tixianpasswd;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		shezhi_old_pswd = (EditText) findViewById(R.id.shezhi_old_pswd);
		shezhi_new_pswd0 = (EditText) findViewById(R.id.shezhi_new_pswd0);
		shezhi_new_pswd1 = (EditText) findViewById(R.id.shezhi_new_pswd1);
		
		shezhi_ok = (RelativeLayout) findViewById(R.id.shezhi_ok);
		shezhi_ok.setOnClickListener(this);
	}

	@Override
	protected void userCall() {
	}
	
	/**
	 * Returns true only when all three fields are non-empty and the two new entries are equal by
	 * Utils.equals. The old password is only checked for being non-empty.
	 */
	private boolean checkInput(){
		boolean result = false;
		String oldPswd = shezhi_old_pswd.getEditableText().toString();
		String newPswd0 = shezhi_new_pswd0.getEditableText().toString();
		String newPswd1 = shezhi_new_pswd1.getEditableText().toString();
		if(TextUtils.isEmpty(oldPswd) || 
				TextUtils.isEmpty(newPswd0)||
				TextUtils.isEmpty(newPswd1)){
			ToastUtil.show(mContext, "输入不能为空");
		}else if(!Utils.getInstance().equals(newPswd0,newPswd1)){
			ToastUtil.show(mContext, "两次输入的密码不一致");
		}else{
			result = true;
		}
		return result;
	}
	
	private void editPassword(final String oldPswd,final String pswd){
		String url = String.format("https://h.example/Api/User/withdrawPassSet?access_token=%s", Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		// Same token that RegeisterPswdActivity stores at login; it tells the server whose
		// password to change.
		params.put("utoken",Constant.mUToken);
		params.put("type","edit");//操作类型
		params.put("oldpassword",oldPswd);//原密码
		params.put("newpassword",pswd);//新密码
		StringRequestPost request = new StringRequestPost(url,
				params,
                new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						destroyDialog();
						// The raw response body is shown before it is parsed.
						ToastUtil.show(mContext, response);
						try {
							// Any errcode other than "ok", or a body that is not JSON, returns
							// here and leaves this screen open.
							if (!"ok".equals(new JSONObject(response).optString("errcode"))) {
								return;
							}
						} catch (JSONException e) {
							return;
						}
						PreferenceUtil.putPreference(mContext, oldPswd, pswd);
						goToAccountCenter();
						finish();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures only close the dialog and show no message.
						destroyDialog();
					}
				});
		showLoading();
		getRequestQueue().add(request);
	}
	
	private void goToAccountCenter(){
		Intent intent = new Intent(this,AccountcenterActivity.class);
		startActivity(intent);
		finish();
	}
}
