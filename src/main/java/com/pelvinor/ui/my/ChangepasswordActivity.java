/*
 * Changes the account password. checkInput requires all three fields to be non-empty and the two
 * new entries to match. editPassword then posts the old and new passwords with the user token and
 * type "editPwd". Gson parses the reply into BaseInfo: errcode "ok" clears the stored user token
 * in memory and in preferences, then closes the screen, while any other reply is toasted raw.
 */
package com.pelvinor.ui.my;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.luofang.model.BaseInfo;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

public class ChangepasswordActivity extends BaseActivity {

	ImageView iv_back;
	LinearLayout zhanghu_nicheng, zhanghu_mima;
	RelativeLayout layout_ok;
	EditText et_old_pswd, et_new_pswd0, et_new_pswd1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.layout_ok:
			if (checkInput()) {
				editPassword(et_old_pswd.getEditableText().toString().trim(),
						et_new_pswd0.getEditableText().toString().trim());
			}
			break;
		}
	}

	@Override
	protected int layoutId() {
		return R.layout.tixianshezhimm;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		et_old_pswd = (EditText) findViewById(R.id.et_old_pswd);
		et_new_pswd0 = (EditText) findViewById(R.id.et_new_pswd0);
		et_new_pswd1 = (EditText) findViewById(R.id.et_new_pswd1);
		layout_ok = (RelativeLayout) findViewById(R.id.layout_ok);
		layout_ok.setOnClickListener(this);
	}

	@Override
	protected void userCall() {

	}

	private boolean checkInput() {
		boolean result = false;
		String oldPswd = et_old_pswd.getEditableText().toString();
		String newPswd0 = et_new_pswd0.getEditableText().toString();
		String newPswd1 = et_new_pswd1.getEditableText().toString();
		if (TextUtils.isEmpty(oldPswd) || TextUtils.isEmpty(newPswd0)
				|| TextUtils.isEmpty(newPswd1)) {
			ToastUtil.show(mContext, "输入不能为空");
		} else if (!Utils.getInstance().equals(newPswd0, newPswd1)) {
			ToastUtil.show(mContext, "两次输入的密码不一致");
		} else {
			result = true;
		}
		return result;
	}

	private void editPassword(String oldPswd, String newPswd) {
		String url = String.format("https://api.example/Api/mobile_userinfo_update?access_token=%s", Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);
		params.put("type", "editPwd");
		params.put("oldpassword", oldPswd);
		params.put("newpassword", newPswd);

		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						destroyDialog();
						// The raw reply is toasted before parsing. On success the errmsg toast
						// follows it, and on failure the raw text is toasted a second time.
						ToastUtil.show(mContext, response);
						Gson gson = new Gson();
						BaseInfo info = null;
						try {
							// A malformed body throws JsonSyntaxException, which is swallowed so
							// info stays null and the parse-error toast follows. Gson also returns
							// null for an empty body.
							info = gson.fromJson(response, BaseInfo.class);
						} catch (JsonSyntaxException e) {
						}
						if (info == null) {
							ToastUtil.show(mContext, "json解析错误");
							return;
						}
						// Success is the exact string "ok" in errcode. Any other value leaves the
						// user signed in and the screen open.
						if (info.getErrcode().equals("ok")) {
							ToastUtil.show(mContext, info.getErrmsg());
							logOutAndFinish();
						} else {
							ToastUtil.show(mContext, response);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A failure only dismisses the dialog, and the fields keep their contents
						// for another try.
						destroyDialog();
					}
				});
		showLoading();
		getRequestQueue().add(request);

	}

	private void logOutAndFinish() {
		// Clears the in-memory token and overwrites the saved "_UToken" preference with the same
		// empty value, so the two stay in step.
		Constant.mUToken = "";
		PreferenceUtil.putPreference(mContext, "_UToken",
				Constant.mUToken);
		finish();
	}

}
