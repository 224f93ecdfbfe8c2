/*
 * Runs the account login screen: a phone-and-password form posted to the server, plus sign-in
 * through QQ, Weibo and WeChat. initUI wires the clickable views to onClick and registers the
 * WeChat API. WeChat results then come back into onReq and onResp, both from the launching intent
 * and from later ones via onNewIntent. A successful password login stores the returned user token
 * and profile fields in static holders and preferences. It then opens the page named by the
 * optional back-URL extra, or returns RESULT_OK to a caller that started it through
 * goToLoginActivity.
 */
package com.android.xiantao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.luofang.thirdlogin.LoginInterface;
import com.android.luofang.thirdlogin.QQLogin;
import com.android.luofang.thirdlogin.WeiBoLogin;
import com.android.luofang.thirdlogin.WeiXinLogin;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.WelcomActivity;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.ui.my.MobileVerificationActivity;
import com.pelvinor.ui.my.RegeisterActivity;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the WeChat callback handler and as the LoginInterface listener given to the QQ, Weibo
 * and WeChat helpers, so their outcomes land in this activity.
 */
public class WXEntryActivity extends BaseActivity implements
        View.OnClickListener, IWXAPIEventHandler, LoginInterface {
    private IWXAPI api;
    EditText et_tel, et_pswd;
    ImageView iv_back;
    LinearLayout layout_regeister, layout_forgetpassword;
    RelativeLayout layout_login;
    RelativeLayout layoutThird;
    private QQLogin qqLogin;
    private WeiBoLogin weiboLogin;
    private LinearLayout use_qq;
    private LinearLayout use_weixin;
    private LinearLayout use_sina;
    private LinearLayout qq_logout;
    /**
     * Stays empty unless the launching intent carries BACK_URL; a non-empty value switches the
     * post-login path from goToMainActivity to goToWebViewActivity.
     */
    private String mBackUrl = "";
    public static final String BACK_URL = "_back_url";
    /**
     * Only assigned in userCall; the QQ buttons use the instance held by qqLogin instead.
     */
    Tencent mTencent = null;

    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Without the extra, mBackUrl keeps its empty default, so the later TextUtils.isEmpty
        // checks pick the main-activity path.
        if (intent.hasExtra(BACK_URL)) {
            mBackUrl = intent.getStringExtra(BACK_URL);
        }
    }

    @Override
    protected void initUI() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        layout_regeister = (LinearLayout) findViewById(R.id.layout_regeister);
        layout_regeister.setOnClickListener(this);
        layout_forgetpassword = (LinearLayout) findViewById(R.id.layout_forgetpassword);
        layout_forgetpassword.setOnClickListener(this);
        layout_login = (RelativeLayout) findViewById(R.id.layout_login);
        layout_login.setOnClickListener(this);
        layoutThird = (RelativeLayout) findViewById(R.id.layout_third_oauth);
        use_qq = (LinearLayout) findViewById(R.id.use_qq);
        use_qq.setOnClickListener(this);
        use_weixin = (LinearLayout) findViewById(R.id.use_weixin);
        use_weixin.setOnClickListener(this);
        use_sina = (LinearLayout) findViewById(R.id.use_sina);
        use_sina.setOnClickListener(this);
        qq_logout = (LinearLayout) findViewById(R.id.qq_logout);
        qq_logout.setOnClickListener(this);
        et_tel = (EditText) findViewById(R.id.et_tel);
        et_pswd = (EditText) findViewById(R.id.et_pswd);
        // Both helpers receive this activity as their LoginInterface, so their results come back
        // through onThirdLoginSuccess and onThirdLoginError.
        qqLogin = new QQLogin(getApplicationContext(), this);
        weiboLogin = new WeiBoLogin(this, this);
        // Registering the app id and then handling the starting intent lets a WeChat response that
        // launched this activity reach onResp.
        api = WXAPIFactory.createWXAPI(getApplicationContext(),
                "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_login:
                // The request only goes out when both fields are non-empty; otherwise
                // checkPswdInput has already shown a toast.
                if (checkPswdInput()) {
                    login(et_tel.getEditableText().toString(), et_pswd.getEditableText().toString());
                }
                break;
            case R.id.layout_regeister:
                goToRegeisterActivity();
                break;
            case R.id.layout_forgetpassword:
                goToForgetpasswordActivity();
                break;
            case R.id.use_weixin:
                // Asks WeChat for user-info scope; the answer arrives later through onResp as a
                // type 1 response carrying a code.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);
                break;
            case R.id.use_qq:
                // Login starts only without a valid session, so a tap while already signed in does
                // nothing; qq_logout uses the opposite check.
                if (!qqLogin.mTencent.isSessionValid())
                    qqLogin.mTencent.login(WXEntryActivity.this, "all", qqLogin);
                break;
            case R.id.use_sina:
                WeiBoLogin.mSsoHandler.authorizeWeb(weiboLogin);
                break;
            case R.id.qq_logout:
                if (qqLogin.mTencent.isSessionValid())
                    qqLogin.mTencent.logout(WXEntryActivity.this);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent rather than the original launch
        // one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("YanZi", "onReq...");
        // No request type has its own case, so every request falls to default and is only logged.
        switch (req.getType()) {
            default:
                break;
        }
    }

    @Override
    protected void userCall() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    private void goToRegeisterActivity() {
        Intent intent = new Intent(WXEntryActivity.this, RegeisterActivity.class);
        startActivity(intent);
        // finish takes the login screen off the back stack, so going back from registration skips
        // it.
        finish();
    }

    private void goToForgetpasswordActivity() {
        Intent intent = new Intent(WXEntryActivity.this,
                MobileVerificationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when both texts are non-empty; input made only of spaces counts as
     * non-empty and passes.
     */
    private boolean checkPswdInput() {
        boolean flag = false;

        String tel = et_tel.getEditableText().toString();
        String pswd = et_pswd.getEditableText().toString();

        if (!TextUtils.isEmpty(tel) && !TextUtils.isEmpty(pswd)) {
            flag = true;
        } else {
            ToastUtil.show(mContext, "用户名或密码不能为空");
        }

        return flag;
    }

    private void login(String username, String password) {
        // The global access token goes in the query string, while the credentials travel in the
        // POST body map built below.
        String url = String.format("https://h.example/Api/mobile_login?access_token=%s", Constant.mAcessToken);
        Log.i("Yanzi", "login request sent");
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("login str", "login response received");
                destroyDialog();
                // Starting from an empty object means a body that fails to parse acts like a
                // response without utoken and reaches the failure toast instead of throwing.
                JSONObject obj = new JSONObject();
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String utoken = obj.optString("utoken", "");
                // An absent or empty utoken is the failure signal; errmsg, defaulting to empty, is
                // appended to the toast.
                if (TextUtils.isEmpty(utoken)) {
                    String error = obj.optString("errmsg", "");
                    ToastUtil.show(mContext, "登录失败," + error);
                } else {
                    // jid defaults to "1" when the field is absent, while logo falls back to an
                    // empty string.
                    String jid = obj.optString("jid", "1");
                    String logo = obj.optString("logo");
                    // Each value goes to a static holder for immediate use and to preferences so
                    // it persists past this process.
                    ShareKey.J_ID = jid;
                    ShareKey.logo = logo;
                    PreferenceUtil.putPreference(WXEntryActivity.this, "jid", jid);
                    PreferenceUtil.putPreference(WXEntryActivity.this, "logo", logo);
                    Constant.mUToken = utoken;
                    Log.i("Yanzi", "utoken received");
                    PreferenceUtil.putPreference(mContext, "_UToken",
                            Constant.mUToken);
                    // The login moment is saved as the decimal string of System.currentTimeMillis
                    // under its own key, next to the token.
                    long time = System.currentTimeMillis();
                    PreferenceUtil.putPreference(mContext,
                            "_last_utoken_time", Long.toString(time));
                    ToastUtil.show(mContext, "登录成功");
                    Intent intent = new Intent(WXEntryActivity.this, WelcomActivity.class);
                    startActivity(intent);
                    // With mBackUrl set, no result is set and the web page opens; otherwise
                    // RESULT_OK is returned to the caller.
                    if (!TextUtils.isEmpty(mBackUrl)) {
                        goToWebViewActivity();
                    } else {
                        goToMainActivity();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                destroyDialog();
                ToastUtil.show(mContext, "登录失败," + error.getMessage());
            }

        });
        // The loading dialog shown here is dismissed by destroyDialog in both the success and
        // error listeners.
        showLoading();
        getRequestQueue().add(request);
    }

    private void goToMainActivity() {
        // Refreshes user info on the MyActivity instance when one exists, then returns RESULT_OK
        // to the activity that launched this one for a result.
        if (MyActivity.getInstance() != null) {
            MyActivity.getInstance().getUserInfo();
        }
        setResult(RESULT_OK);
        finish();
    }

    private void goToWebViewActivity() {
        if (!TextUtils.isEmpty(mBackUrl)) {
            // Example: mBackUrl "abc" with token "t9" gives a URL ending in
            // /linkurl/abc/utoken/t9.html, passed to the page activity under the key "LINK".
            String url = String.format("https://h.example/Api/appToView/linkurl/%s/utoken/%s.html", mBackUrl,
                    Constant.mUToken);
            Log.i("Yanzi", "opening back url page");
            Intent intent = new Intent(this, SecondLevelPageActivity.class);
            intent.putExtra("LINK", url);
            startActivity(intent);
            finish();
        }
    }

    // 授权登录后回调，第三方登录
    @Override
    public void onResp(BaseResp resp) {
        int type =  resp.getType();
        Log.e("wxtype", "onResp, type = " + String.valueOf(type));
        // Only denied, cancelled and OK codes have cases; denial shows a toast but keeps the
        // screen open, while cancel also finishes it, and any other code does nothing.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, R.string.auth_failure, Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // type 2: response to a message shared to WeChat
                if (2 == resp.getType()) {
                    MainActivity.getInstance().dismissShareDialog();
                }
                // type 1: auth response
                if (type == 1) {
                    // The cast relies on type 1 being the auth response; the code is handed to
                    // WeiXinLogin, which was given this activity as its listener.
                    String code = ((SendAuth.Resp) resp).code;
                    Log.e("wx_Res", "onResp, code = " + code);
                    WeiXinLogin wxLogin = new WeiXinLogin(this, this);
                    wxLogin.getWeiXinInfo(code);
                }
                finish();
                break;
        }
    }

    @Override
    public void onThirdLoginSuccess(int loginType, String utoken) {
        // Neither argument is read; every third-party success takes the goToMainActivity path,
        // even when mBackUrl is set.
        goToMainActivity();
    }

    @Override
    public void onThirdLoginError(int loginType, String error) {

    }

    /**
     * Starting for a result lets the caller receive RESULT_OK from goToMainActivity under the
     * requestCode it passed.
     */
    public static void goToLoginActivity(Activity from, int requestCode) {
        Intent intent = new Intent(from, WXEntryActivity.class);
        from.startActivityForResult(intent, requestCode);
    }

}
