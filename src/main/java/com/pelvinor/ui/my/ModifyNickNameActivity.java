/*
 * Lets the user change their nickname. The OK button reads the text field, rejects an empty value
 * with a toast, and otherwise posts it to the user-info update endpoint through the shared request
 * queue, with a loading dialog shown until a callback runs. An "ok" errcode saves the nickname in
 * preferences and sets MyActivity.refreshHeader to true. Any other errcode only toasts the server
 * message. The back icon and a network failure both open AccountcenterActivity and finish this
 * screen.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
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
import com.pelvinor.ui.MyActivity;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称
 */

public class ModifyNickNameActivity extends BaseActivity{
    ImageView iv_back;
    RelativeLayout layout_ok ;
    EditText et_username;
    LinearLayout zhanghu_nicheng;
    @Override
    protected int layoutId() {
        return R.layout.xiugaiyhm;
    }
    @Override
    protected void initUI() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        layout_ok= (RelativeLayout) findViewById(R.id.layout_ok);
        layout_ok.setOnClickListener(this);
        et_username= (EditText) findViewById(R.id.et_username);
        // et_username also gets this click listener, but onClick has no case for its id, so taps
        // on the field fall through the switch and do nothing.
        et_username.setOnClickListener(this);

    }
    @Override
    protected void initData() {

    }
    @Override
    protected void userCall() {

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                backToAccountCenter();
                break;
            case R.id.layout_ok:

                // The text is used as typed with no trimming, so a nickname made only of spaces
                // passes the emptiness check.
                String nickname = et_username.getEditableText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.show(mContext, "昵称不能为空");
                    return;
                }
                modifyNickName(nickname);
                break;
        }
    }

    private void modifyNickName(final String nickname) {
        // The access token goes in the query string, while the user token and the new value travel
        // as form fields. The type value "nickname" tells this call apart from the "forgetPwd"
        // call that NewPasswordActivity sends to the same endpoint.
        String url = String.format("https://api.shop.example/Api/mobile_userinfo_update?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("nickname", nickname);//昵称
        params.put("type", "nickname");
        params.put("utoken", Constant.mUToken);
        StringRequestPost request = new StringRequestPost(
                url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("nick_res", response);
                        // The dialog is dismissed before parsing, so it closes even when parsing
                        // fails and the method returns early.
                        destroyDialog();
                        Gson gson = new Gson();
                        BaseInfo nickinfo = null;
                        // A JsonSyntaxException is swallowed and leaves nickinfo null, so the one
                        // null check below covers both malformed JSON and Gson returning null for
                        // an empty body.
                        try {
                            nickinfo = gson.fromJson(response, BaseInfo.class);
                        } catch (JsonSyntaxException e) {
                        }
                        if (nickinfo == null) {
                            ToastUtil.show(mContext, "json解析错误");
                            return;
                        }
                        if (nickinfo.getErrcode().equals("ok")) {

                            ToastUtil.show(mContext, nickinfo.getErrmsg());
                            // The local copy changes only after the server answers "ok"; the
                            // nickname parameter is final so this listener can read it.
                            PreferenceUtil.putPreference(mContext, "_NickName", nickname);
                            MyActivity.refreshHeader = true;
                        } else {
                            ToastUtil.show(mContext, nickinfo.getErrmsg());
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 请求失败时不保存昵称，返回账户中心
                        goToAccountCenter();
                        destroyDialog();
                    }
                });
        // The dialog is shown before the request is queued, so both callbacks have a dialog for
        // destroyDialog to close.
        showLoading();
        getRequestQueue().add(request);
    }
    /**
     * Same steps as backToAccountCenter; finish() drops this screen from the back stack.
     */
    private void goToAccountCenter() {
        Intent intent = new Intent(this, AccountcenterActivity.class);
        startActivity(intent);
        finish();
    }

    private void backToAccountCenter() {
        Intent intent = new Intent(this, AccountcenterActivity.class);
        startActivity(intent);
        finish();
    }
}
