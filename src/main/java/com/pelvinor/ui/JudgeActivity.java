/*
 * Entry screen that fetches an access token and then routes the user. loadAccessToken sends a GET
 * with the app id and secret, stores the returned token in Constant and preferences, then opens
 * GuideActivity if firstIn is unset, LoginActivity if there is no user token, or MainActivity
 * otherwise, and finishes. Before the layout, InitSysBar makes the status bar translucent with a
 * transparent tint.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.pelvinor.view.GuideActivity;
import com.android.pelvinor.view.LoginActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestGet;
import com.pelvinor.volley.UrlTool;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JudgeActivity extends BaseActivity {

    public static final int REQUEST_CODE_LOGIN = 0;

    @Override
    protected void initBeforeView() {
        super.initBeforeView();
        // Status bar styling runs in the initBeforeView hook, ahead of the normal UI setup.
        InitSysBar();
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected int layoutId() {
        return R.layout.act_judge;
    }

    @SuppressLint("NewApi")
    @Override
    protected void initData() {
        // onResume also calls loadAccessToken, so a start that runs both hooks queues two
        // requests.
        loadAccessToken();

    }

    @Override
    protected void initUI() {

    }

    @Override
    protected void userCall() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        loadAccessToken();
    }

    private void loadAccessToken() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("appid", "android");
        params.put("secret", "YOUR_APP_SECRET");
        // UrlTool.paraseUrl combines the base URL with appid and secret.
        String url = UrlTool.paraseUrl("http://api.example/Api/get_token?", params);

        StringRequestGet request = new StringRequestGet(url, new Response.Listener<String>() {
            @SuppressLint("NewApi")
            @Override
            public void onResponse(String response) {
                // A response arriving after finish(), for example the second of two queued
                // requests, is ignored, so routing happens once.
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // optString returns an empty string when the key is missing, so routing still
                    // proceeds with an empty token.
                    Constant.mAcessToken = json.optString("access_token");
                    PreferenceUtil.putPreference(mContext, "_AccessToken", Constant.mAcessToken);
                    // Defaults to false, so a first run always goes to the guide.
                    boolean firstIn = PreferenceUtil.getPreferenceBoolean(JudgeActivity.this, "firstIn", false);
                    if (!firstIn) {
                        Intent intent = new Intent(JudgeActivity.this, GuideActivity.class);
                        startActivity(intent);
                    }else {
                        if (TextUtils.isEmpty(Constant.mUToken)) {
                            Intent intent = new Intent(JudgeActivity.this, LoginActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(JudgeActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                    }
                    // finish() runs only after a successful parse; a JSON or network error leaves
                    // this screen open with a toast, and the next onResume retries.
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(mContext, "请求失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.show(mContext, "请求失败," + volleyError.getMessage());
            }
        });
        getRequestQueue().add(request);
    }


    protected void InitSysBar() {
		/*
		 * 透明状态栏设置
		 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        // An ARGB color with alpha 0, so the tint is fully transparent.
        tintManager.setStatusBarTintColor(0x00ffffff);
    }

    /**
     * 透明状态栏设置
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // OR sets only the translucent-status bit and AND-NOT clears only that bit, so other
            // window flags stay unchanged.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

}
