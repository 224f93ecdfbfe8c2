/*
 * Registers a new account from a phone number and verification code passed in by the previous
 * screen, then signs in with the same credentials. Tapping the OK layout runs checkPswdInput,
 * which keeps the confirmed password in mPswd, and then regeister posts it with the phone number,
 * jid, MAC address and code. A response carrying a utoken saves that token, starts login and
 * broadcasts "_login_change". login stores jid, logo, token and a timestamp in static fields and
 * preferences. It then either returns RESULT_OK after refreshing MyActivity or opens
 * SecondLevelPageActivity with a link built from the "_back_url" extra.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.util.NetUtil;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegeisterPswdActivity extends BaseActivity {
	
	EditText et_pswd_0;
	EditText et_pswd_1;
	
	RelativeLayout layout_ok;
	ImageView iv_back;
	
	/**
	 * Filled from the "TEL" and "CODE" extras in initData; getStringExtra returns null when an
	 * extra is absent, so these can become null instead of keeping the empty default.
	 */
	String mTel = "";
	String mCode = "";
	/**
	 * Set only by a successful checkPswdInput, so it always matches the last confirmed entry.
	 */
	String mPswd = "";
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:{
			this.finish();
		}break;
		case R.id.layout_ok:{
			// Empty or mismatched input stops here with a toast, and no request is sent.
			if(checkPswdInput()){
				regeister(mPswd,mTel,NetUtil.getLocalIpAddress());
			}
		}break;
		default:break;
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.activity_regeister_pswd;
	}

	@Override
	protected void initData() {
		if(getIntent()!=null){
			mTel = getIntent().getStringExtra("TEL");
			mCode = getIntent().getStringExtra("CODE");
		}
		Intent intent = getIntent();
        // Without this extra mBackUrl stays empty, and login then routes to goToMainActivity
        // instead of the web page.
        if(intent.hasExtra("_back_url")){
            mBackUrl = intent.getStringExtra("_back_url");
        }
	}

	@Override
	protected void initUI() {
		et_pswd_0 = (EditText) findViewById(R.id.et_pswd_0);
		et_pswd_1 = (EditText) findViewById(R.id.et_pswd_1);
		
		layout_ok = (RelativeLayout) findViewById(R.id.layout_ok);
		layout_ok.setOnClickListener(this);
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
	}

	@Override
	protected void userCall() {
	}

	private boolean checkPswdInput(){
		boolean result = false;
		
		String pswd0 = et_pswd_0.getEditableText().toString();
		String pswd1 = et_pswd_1.getEditableText().toString();
		// Neither field is trimmed, so spaces count. For example, "abc" and "abd" gives the
		// mismatch toast and false, while "abc" twice sets mPswd to "abc" and returns true.
		if(TextUtils.isEmpty(pswd0) || TextUtils.isEmpty(pswd1)){
			ToastUtil.show(mContext, "密码不能为空");
		}else if(!pswd0.equals(pswd1)){
			ToastUtil.show(mContext, "两次密码不一致");
		}else if(pswd0.equals(pswd1)){
			mPswd = et_pswd_0.getEditableText().toString();
			result = true;
		}
		
		return result;
	}
	
	private void regeister(final String pswd,final String tel,String ip){
		// The app access token goes in the query string, and the account fields are sent as POST
		// form parameters.
		String url = String.format("https://h.example/Api/mobile_register?access_token=%s", Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("jid", ShareKey.J_ID);
		params.put("password", pswd);
		params.put("username", tel);
		params.put("marking", Constant.MacAddress);
		params.put("code", mCode);
	    StringRequestPost request = new StringRequestPost(url, 
	    		params,
	    		new Response.Listener<String>(){
					@Override
					public void onResponse(String response) {
						// The dialog is dismissed before parsing, so the loading indicator closes
						// on every outcome.
						destroyDialog();
						// If parsing fails, obj stays an empty object, so optString returns "" and
						// the failure branch shows a toast with empty error text.
						JSONObject obj = new JSONObject();
						try {
							obj = new JSONObject(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						String utoken = obj.optString("utoken","");
						// Success is judged only by a non-empty utoken, not by any status field.
						if(TextUtils.isEmpty(utoken)){
							String error = obj.optString("errmsg","");
							ToastUtil.show(mContext, "注册失败,"+error);
						}else{
							Constant.mUToken = utoken;
							PreferenceUtil.putPreference(mContext, "_UToken", Constant.mUToken);
							ToastUtil.show(mContext, "注册成功");
							// log in right away with the new account
							login(tel,pswd);
							// login is asynchronous, so this broadcast goes out before the login
							// response arrives.
							notifyKeFu();
						}
					}
	    		}, 
				new Response.ErrorListener(){
					@Override
					public void onErrorResponse(VolleyError error) {
						destroyDialog();
						ToastUtil.show(mContext, "注册失败,"+error.getMessage());
					}
	    		});
	    // showLoading runs before the request is queued, and both listeners call destroyDialog to
	    // close it.
	    showLoading();
	    getRequestQueue().add(request);
	}
	
	/**
	 * Target path for SecondLevelPageActivity after login; empty means return to the caller
	 * instead.
	 */
	private String mBackUrl = "";
    /**
     * Same key that initData reads as a literal.
     */
    public static final String BACK_URL = "_back_url";
	private void login(String username,String password) {
		String url = String.format("https://h.example/Api/mobile_login?access_token=%s", Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		StringRequestPost request = new StringRequestPost(url,
				params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        destroyDialog();
                        JSONObject obj = new JSONObject();
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        String utoken = obj.optString("utoken","");
                        // On an empty utoken nothing further happens: errmsg is read but not
                        // shown, and the screen stays open.
                        if(TextUtils.isEmpty(utoken)){
                            String error = obj.optString("errmsg","");
                        }else{
                            // jid falls back to "1" when absent. optString without a fallback
                            // gives "" for a missing logo.
                            String jid = obj.optString("jid","1");
                            String logo = obj.optString("logo");

                            ShareKey.J_ID = jid;
                            ShareKey.logo = logo;
                            PreferenceUtil.putPreference(RegeisterPswdActivity.this, "jid", jid);
                            PreferenceUtil.putPreference(RegeisterPswdActivity.this, "logo", logo);
                            Constant.mUToken = utoken;
                            PreferenceUtil.putPreference(mContext, "_UToken", Constant.mUToken);
                            // The login time in milliseconds is stored as a string next to the
                            // token.
                            long time = System.currentTimeMillis();
                            PreferenceUtil.putPreference(mContext, "_last_utoken_time", Long.toString(time));
                            if(TextUtils.isEmpty(mBackUrl)){
                                goToMainActivity();
                            }else{
                                goToWebViewActivity();
                            }
                        }
                    }
                },
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						destroyDialog();
						ToastUtil.show(mContext, "登录失败,"+error.getMessage());
					}
				});
		showLoading();
		getRequestQueue().add(request);
	}
	
	private void goToWebViewActivity(){
        if(!TextUtils.isEmpty(mBackUrl)){
            // mBackUrl and the current token are formatted verbatim into the link path.
            String url = String.format("https://h.example/Api/appToView/linkurl/%s/utoken/%s.html", mBackUrl,Constant.mUToken);
            Intent intent = new Intent(this,SecondLevelPageActivity.class);
            intent.putExtra("LINK", url);
            startActivity(intent);
            finish();
        }
    }
	
	private void goToMainActivity(){
		// Refreshes the user info on the existing MyActivity instance, if any, before RESULT_OK
		// tells the caller that sign-in succeeded.
		if(MyActivity.getInstance()!=null){
			MyActivity.getInstance().getUserInfo();
		}
		setResult(RESULT_OK);
		finish();
	}
	
	private void notifyKeFu(){
		Intent intent = new Intent();
		// An action-only broadcast with no extras; receivers just learn that the login state
		// changed.
		intent.setAction("_login_change");
		sendBroadcast(intent);
	}
}
