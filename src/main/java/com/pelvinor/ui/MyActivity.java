/*
 * Shows the account tab: either a logged-in header with nickname, balance and avatar, or a login
 * entry, plus rows that open other account screens. Login state is simply whether Constant.mUToken
 * is non-empty. On each resume, getUserInfo posts the user token to the user-info endpoint and
 * caches nickname, avatar, balance and phone in preferences when the reply is usable. showHeader
 * then draws the header from those cached values whether the request succeeded or failed. A static
 * instance and a static refresh flag give other code a way to reach this screen.
 */
package com.pelvinor.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.luofang.model.UserModel;
import com.android.pelvinor.view.MMessageActivity;
import com.android.pelvinor.view.ScanHistoryActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.my.AccountcenterActivity;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的（底部第四个标签页）
 */
public class MyActivity extends BaseActivity {

    /**
     * Request code passed when the logged-out header opens the login screen.
     */
    public static final int REQUEST_CODE_LOGIN = 0;

    /**
     * Public so other code can ask for a header redraw on the next resume; onResume clears it
     * first, so each request causes one redraw.
     */
    public static boolean refreshHeader = false;

    /**
     * Refers to the screen whose initUI ran most recently. onDestroy clears it only while it still
     * points at the dying screen, so an older screen's teardown never wipes a newer one. After
     * that, getInstance returns null.
     */
    private static MyActivity mInstance;

    ImageView iv_touxiang;
    TextView nicker, tv_qianbao;
    View layout_logined, layout_logout;

    public static MyActivity getInstance() {
        return mInstance;
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_my;
    }

    @Override
    protected void initUI() {
        mInstance = this;
        iv_touxiang = (ImageView) findViewById(R.id.iv_touxiang);
        nicker = (TextView) findViewById(R.id.nicker);
        tv_qianbao = (TextView) findViewById(R.id.tv_qianbao);
        layout_logined = findViewById(R.id.layout_logined);
        layout_logined.setOnClickListener(this);
        layout_logout = findViewById(R.id.layout_logout);
        layout_logout.setOnClickListener(this);
        findViewById(R.id.zhanghu_shouhuo).setOnClickListener(this);
        findViewById(R.id.scan_history).setOnClickListener(this);
        findViewById(R.id.my_erweima).setOnClickListener(this);
        findViewById(R.id.layout_contact).setOnClickListener(this);
        findViewById(R.id.layout_msg).setOnClickListener(this);
    }

    @Override
    protected void userCall() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 昵称修改后回到本页时刷新头部
        if (refreshHeader) {
            refreshHeader = false;
            showHeader();
        }
        // 回到本页时按当前登录状态重新加载（登录、退出登录、绑定新手机号之后）
        if (layout_logined != null) {
            getUserInfo();
        }
    }

    @Override
    protected void onDestroy() {
        if (mInstance == this) {
            mInstance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_logined:
                startActivity(new Intent(this, AccountcenterActivity.class));
                break;
            case R.id.layout_logout:
                WXEntryActivity.goToLoginActivity(this, REQUEST_CODE_LOGIN);
                break;
            case R.id.zhanghu_shouhuo:
                startActivity(new Intent(this, ShopAddressActivity.class));
                break;
            case R.id.scan_history:
                startActivity(new Intent(this, ScanHistoryActivity.class));
                break;
            case R.id.my_erweima:
                startActivity(new Intent(this, ErweimaActivity.class));
                break;
            case R.id.layout_contact:
                startActivity(new Intent(this, ImqActivity.class));
                break;
            case R.id.layout_msg:
                startActivity(new Intent(this, MMessageActivity.class));
                break;
        }
    }

    public void getUserInfo() {
        // Without a token nothing is sent, and the header switches to the logged-out layout at
        // once.
        if (TextUtils.isEmpty(Constant.mUToken)) {
            showHeader();
            return;
        }
        // The access token travels in the query string, while the user token is posted as a form
        // field.
        String url = String.format("https://api.example/Api/mobile_userinfo?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("utoken", Constant.mUToken);
        StringRequestPost request = new StringRequestPost(url, params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UserModel user = new Gson().fromJson(response, UserModel.class);
                        // Cached values are replaced only when the reply parses to a user with a
                        // non-empty nickname. An error reply therefore leaves the previous
                        // nickname, avatar, balance and phone in place.
                        if (user != null && !TextUtils.isEmpty(user.getM_nickname())) {
                            PreferenceUtil.putPreference(mContext, "_NickName", user.getM_nickname());
                            PreferenceUtil.putPreference(mContext, "_Avatar", user.getM_avatar());
                            PreferenceUtil.putPreference(mContext, "_Ubalance", user.getU_balance());
                            PreferenceUtil.putPreference(mContext, "_PHONE", user.getM_phone());
                        }
                        // Both the success and the error path end here, so the visible layout
                        // follows the token even when the cached details are stale.
                        showHeader();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showHeader();
                    }
                });
        getRequestQueue().add(request);
    }

    private void showHeader() {
        // Reads the token as it is now, not as it was when the request was sent, so a logout
        // during the request shows the logged-out layout.
        boolean logined = !TextUtils.isEmpty(Constant.mUToken);
        layout_logined.setVisibility(logined ? View.VISIBLE : View.GONE);
        layout_logout.setVisibility(logined ? View.GONE : View.VISIBLE);
        if (logined) {
            // getPreference returns an empty string for a key never written, so a user whose
            // details were never cached sees a blank nickname and just "余额：".
            nicker.setText(PreferenceUtil.getPreference(mContext, "_NickName"));
            tv_qianbao.setText("余额：" + PreferenceUtil.getPreference(mContext, "_Ubalance"));
            ImageLoader.getInstance().displayImage(PreferenceUtil.getPreference(mContext, "_Avatar"), iv_touxiang);
        }
    }
}
