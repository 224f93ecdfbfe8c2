/*
 * Runs the login screen: password login, links to registration and password recovery, and QQ or
 * WeChat sign-in from the two image buttons. Password login first checks that both fields are
 * non-empty, then posts them through HttpMap. On status 1 the returned token, jid, logo and IM
 * credentials go both into static fields (Constant, ShareKey) and into preferences along with the
 * save time, and the screen hands over to MainActivity and finishes. initData sets listeners on
 * views that initUI looks up, so initUI has to run first. The back key finishes every activity and
 * ends the process instead of returning anywhere.
 */
package com.android.pelvinor.view;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.luofang.thirdlogin.LoginInterface;
import com.android.luofang.thirdlogin.QQLogin;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.my.MobileVerificationActivity;
import com.pelvinor.ui.my.RegeisterActivity;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 用户登录
public class LoginActivity extends BaseActivity implements LoginInterface {
    TextView register, forget, login, SMSLogin;
    EditText accout, password;
    ImageView qqLoginButton, wxLoginButton;
    private QQLogin qqLogin;
    private int QQ = 4;
    private int WX = 5;
    private IWXAPI api;
    private int LoginType;
    /**
     * Created again in both initData and userCall; the QQ button signs in through
     * qqLogin.mTencent, not through this field.
     */
    Tencent mTencent = null;

    //点击事件监听
    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view; ids without a case do nothing.
        switch (view.getId()) {
            case R.id.login:
                // Stops here with a toast when either field is empty, so loginIn only receives
                // non-empty strings.
                if (checkPswdInput()) {
                    loginIn(accout.getEditableText().toString(), password.getEditableText().toString());
                }
                break;
            case R.id.register: {
                Intent intent = new Intent(LoginActivity.this, RegeisterActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.forget: {
                Intent forget_intent = new Intent(LoginActivity.this, MobileVerificationActivity.class);
                startActivity(forget_intent);
                break;
            }
            case R.id.QQ_login:
                try {
                    // Starts the QQ SDK login with scope "all", passing qqLogin as the listener
                    // for the result; any exception thrown here is caught and the click has no
                    // further effect.
                    qqLogin.mTencent.login(LoginActivity.this, "all", qqLogin);
                } catch (Exception e) {
                }
                break;
            case R.id.WX_login:
                // The request is only sent when the WeChat package looks installed; otherwise a
                // toast asks the user to install it first.
                if (isInstallAPK("com.tencent.mm")) {
                    try {
                        SendAuth.Req req = new SendAuth.Req();
                        // snsapi_userinfo asks WeChat for permission to read the user's profile;
                        // WeChat echoes the state value back with its response.
                        req.scope = "snsapi_userinfo";
                        req.state = "wechat_sdk_demo_test";
                        api.sendReq(req);
                    } catch (Exception e) {

                    }
                } else {
                    ToastUtil.show(this, "请先安装微信客户端");
                }

                break;

        }
    }

    /**
     * 判断某个包名是否已经安装
     */
    public boolean isInstallAPK(String packageName) {
        // Decides by whether a directory named after the package exists under /data/data, e.g.
        // "com.tencent.mm" becomes "/data/data/com.tencent.mm"; the package manager is not
        // queried.
        String path = "/data/data/" + packageName;
        File file = new File(path);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    //设置布局文件
    @Override
    protected int layoutId() {
        return com.android.xiantao.R.layout.act_login;
    }

    //数据初始化
    @Override
    protected void initData() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        // QQLogin receives the application context plus this activity, and the QQ click later uses
        // the Tencent instance held by qqLogin.
        qqLogin = new QQLogin(getApplicationContext(), LoginActivity.this);
        qqLoginButton.setOnClickListener(this);

        // Passing true to createWXAPI turns on signature checking, and registerApp has to come
        // before any sendReq so that WeChat accepts the request from the WX button.
        api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        wxLoginButton.setOnClickListener(this);
        register.setOnClickListener(this);
        login.setOnClickListener(this);
        forget.setOnClickListener(this);
    }

    //初始化界面
    @Override
    protected void initUI() {
        accout = (EditText) findViewById(R.id.accout);
        password = (EditText) findViewById(R.id.password);
        register = (TextView) findViewById(R.id.register);
        forget = (TextView) findViewById(R.id.forget);
        login = (TextView) findViewById(R.id.login);
        qqLoginButton = (ImageView) findViewById(R.id.QQ_login);
        wxLoginButton = (ImageView) findViewById(R.id.WX_login);
        SMSLogin = (TextView) findViewById(R.id.SMS_login);
        register = (TextView) findViewById(R.id.register);

    }

    //物理按键按下事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key keeps the default handling from finishing only this
        // screen; every other key keeps the base-class behaviour.
        boolean isconsume = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp(false);
            isconsume = true;
        } else {
            isconsume = super.onKeyDown(keyCode, event);
        }
        return isconsume;
    }

    //退出APP
    public void exitApp(boolean isBackground) {
        // Finishes every activity tracked by ZActivityManager; with isBackground false the process
        // is then ended by System.exit(0), with true it stays alive with no activities.
        ZActivityManager.getInstance().finishAllActivity();
        if (!isBackground) {
            System.exit(0);
        }
    }

    //调用用户模块
    @Override
    protected void userCall() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    //第三方登录回调
    @Override
    public void onThirdLoginSuccess(int loginType, String utoken) {
    }

    @Override
    public void onThirdLoginError(int loginType, String error) {

    }

    //判断用户名和密码不能为空
    private boolean checkPswdInput() {
        // TextUtils.isEmpty only tests for null or zero length, so a value of three spaces passes
        // this check and is sent as it is.
        String tel = accout.getEditableText().toString();
        String pswd = password.getEditableText().toString();
        if (TextUtils.isEmpty(tel) || TextUtils.isEmpty(pswd)) {
            ToastUtil.show(mContext, "用户名或密码不能为空");
            return false;
        } else {
            return true;
        }
    }

    //用户登录
    private void loginIn(String username, String password) {
        // Posts to UserApi/login with appid "android". Only status 1 is a login (HttpMap has
        // already shown the server's info); its missing fields become empty strings through
        // optString.
        HttpMap httpMap = new HttpMap();
        httpMap.putCtl("UserApi");
        httpMap.putAct("login");
        httpMap.putDataMap("username", username);
        httpMap.putDataMap("password", password);
        httpMap.putDataMap("appid", "android");
        // The listener receives the response already split into data and status; the data string
        // is parsed here as a JSON object.
        httpMap.setHttpListener(new HttpMap.HttpListener() {
            @Override
            public void onSuccess(String response, String data, int status) {
                if (status != 1) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String utoken = jsonObject.optString("utoken");
                    String jid = jsonObject.optString("jid");
                    String logo = jsonObject.optString("logo");
                    String url = jsonObject.optString("url");

                    // IM credentials are written through the application instance rather than this
                    // activity; keys missing from the data are stored as empty strings.
                    try {
                        String im_uid = jsonObject.optString("im_uid");
                        String im_pwd = jsonObject.optString("im_pwd");
                        //保存IM_id
                        PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_id", im_uid);
                        PreferenceUtil.putPreference(MyApplication.getInstance(), "IM_pw", im_pwd);
                    } catch (Exception e) {

                    }
                    //保存jid
                    ShareKey.J_ID = jid;
                    ShareKey.logo = logo;
                    PreferenceUtil.putPreference(LoginActivity.this, "jid", jid);
                    PreferenceUtil.putPreference(LoginActivity.this, "logo", logo);
                    // The token is kept both in memory and in preferences under "_UToken",
                    // followed by the save time as the decimal string of System.currentTimeMillis.
                    Constant.mUToken = utoken;
                    PreferenceUtil.putPreference(LoginActivity.this, "_UToken", Constant.mUToken);
                    long time = System.currentTimeMillis();
                    PreferenceUtil.putPreference(LoginActivity.this, "_last_utoken_time", Long.toString(time));
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Calling finish() after startActivity takes login off the back stack, so
                    // pressing back in MainActivity does not return here.
                    finish();
                } catch (JSONException e) {
                    // A data string that is not a JSON object is only logged: nothing is saved and
                    // the screen stays open.
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Volley-based login: posts username and password as form parameters to the mobile_login
     * endpoint, with Constant.mAcessToken in the query, and treats the attempt as successful only
     * when errcode is "ok" and utoken is non-empty.
     */
    private void login(String username, String password) {
        String url = String.format("https://h.shop.example/Api/mobile_login?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // optString returns an empty string for a missing errcode, so a response
                    // without that key takes the failure branch and shows errmsg.
                    if (obj.optString("errcode").equals("ok")) {
                        String utoken = obj.optString("utoken", "");
                        if (TextUtils.isEmpty(utoken)) {
                            String errmsg = obj.optString("errmsg", "");
                        } else {
                            // A missing jid defaults to "1" here, whereas in loginIn it becomes an
                            // empty string.
                            String jid = obj.optString("jid", "1");
                            String logo = obj.optString("logo");
                            //保存jid
                            ShareKey.J_ID = jid;
                            ShareKey.logo = logo;
                            PreferenceUtil.putPreference(LoginActivity.this, "jid", jid);
                            PreferenceUtil.putPreference(LoginActivity.this, "logo", logo);


                            Constant.mUToken = utoken;
                            PreferenceUtil.putPreference(mContext, "_UToken", Constant.mUToken);
                            long time = System.currentTimeMillis();
                            PreferenceUtil.putPreference(mContext, "_last_utoken_time", Long.toString(time));
                            // Unlike loginIn, success goes through goToMainActivity, which also
                            // refreshes the profile screen.
                            goToMainActivity();
                        }
                    } else {
                        String error = obj.optString("errmsg", "");
                        ToastUtil.show(mContext, "登录失败," + error);
                    }
                } catch (JSONException e) {
                    // Any body that cannot be parsed is reported as a wrong account or password,
                    // whatever it contains.
                    ToastUtil.show(mContext, "账号或密码不正确");
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getMessage can return null, and string concatenation then shows the word
                        // null after the prefix.
                        String message = error.getMessage();
                        ToastUtil.show(mContext, "登录失败," + message);
                    }
                });
        // Nothing is sent until the request is added to the queue provided by the base class.
        getRequestQueue().add(request);
    }

    private void goToMainActivity() {
        // MyActivity keeps a static instance; when one exists, its user info is reloaded before
        // MainActivity opens.
        if (MyActivity.getInstance() != null) {
            MyActivity.getInstance().getUserInfo();
        }
        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
