/*
 * Drives phone-number sign-up: the user enters a number, requests an SMS code, types the code and
 * the password twice, accepts the agreement, and submits. onClick routes each tapped view, and its
 * submit branch runs the input checks in a fixed order before regeister posts the form with
 * Volley. A non-empty utoken in that reply chains into login, which stores the session in
 * Constant, ShareKey and preferences before leaving the screen. sendVertiCode starts the TimeCount
 * countdown that locks the code button for a minute. The checkbox listener keeps agreeCheckState
 * in step with the submit button's look, and submission is ignored while it is false.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pelvinor.view.HttpMap;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.NewMyWebViewActivity;
import com.pelvinor.util.NetUtil;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegeisterActivity extends BaseActivity {

    /**
     * Submit button face; its background switches between two drawables as the agreement box is
     * toggled.
     */
    private TextView Lzhuce_OK;
    ImageView iv_back;
    ImageView iv_send_verti;
    EditText et_tel;
    EditText et_pswd_0;
    EditText et_pswd_1;
    EditText et_verti_code;

    TextView zhuce_yanzheng;
    /**
     * Countdown for the code button, built in initData and started only after a code request gets
     * a reply that parses as JSON.
     */
    private TimeCount time;
    /**
     * Password accepted by checkPswdInput; the submit branch reads it right after that check sets
     * it.
     */
    String mPswd = "";
    /**
     * Phone number as typed, untrimmed, captured by checkInput each time it runs; regeister and
     * its login chain use this value.
     */
    String tel;
    private String mVertiCode = "";
    /**
     * Filled from the last code reply that parsed; when a later reply does not parse, mErrMsg
     * keeps its earlier text, so that message is toasted again.
     */
    private String mErrMsg = "";

    RelativeLayout layout_regeister;
    private CheckBox check1;

    // 勾选框的状态
    private boolean agreeCheckState = true;
    TextView zhuche_xieyi;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_regeister:
                // With the box unticked the tap is dropped silently, without a toast.
                if (agreeCheckState) {
                    // && stops at the first failed check, so only one toast shows. checkInput must
                    // run first because it sets tel, and checkPswdInput last because it sets
                    // mPswd; both fields are read as arguments only after every check passes.
                    if (checkInput() && checkVertiCode() && checkCode() && checkPswdInput()) {
                        regeister(mPswd, tel, NetUtil.getLocalIpAddress());
                    }
                }
                break;
            case R.id.zhuce_yanzheng:
                if (checkInput()) {
                    // The number sent is trimmed, though checkInput judged the untrimmed text.
                    sendVertiCode(et_tel.getEditableText().toString().trim());
                }
                break;
            case R.id.zhuche_xieyi:
                // Opens the agreement page in the in-app web view.
                goXieyiActivity("http://h.app-host.example/user/reg_agreement");
                break;
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initData() {
        // 60000 ms total with 1000 ms ticks gives about sixty onTick calls, each showing whole
        // seconds left.
        time = new TimeCount(60000, 1000);
    }

    /**
     * Posts the sign-up form, with the access token in the query string and the rest as POST
     * fields. Success is judged only by a non-empty utoken in the reply body.
     */
    private void regeister(String pswd, String tel, String ip) {
        String url = String.format("https://h.app-host.example/Api/mobile_register?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<String, String>();
        // jid is taken from the shared ShareKey.J_ID as it stands at call time.
        params.put("jid", ShareKey.J_ID);
        params.put("password", pswd);
        params.put("username", tel);
        params.put("marking", Constant.MacAddress);
        // The code is read again from the field at send time, untrimmed, not from any stored
        // value.
        params.put("code", et_verti_code.getEditableText().toString());
        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismisses the progress dialog as soon as a reply arrives, before parsing.
                destroyDialog();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A reply that is not JSON leaves obj null and ends with a generic failure toast.
                if (obj == null) {
                    ToastUtil.show(mContext, "注册失败");
                    return;
                }
                String utoken = obj.optString("utoken", "");
                // An empty or missing utoken counts as failure; errmsg, if present, is appended
                // after "注册失败,".
                if (TextUtils.isEmpty(utoken)) {
                    String error = obj.optString("errmsg", "");
                    ToastUtil.show(mContext, "注册失败," + error);
                } else {
                    Constant.mUToken = utoken;
                    PreferenceUtil.putPreference(mContext, "_UToken", Constant.mUToken);
                    ToastUtil.show(mContext, "注册成功");
                    // tel and pswd here are this method's parameters, captured by the listener, so
                    // the login uses the credentials just registered.
                    login(tel, pswd);
                    // The broadcast goes out right after the login request is queued, not after it
                    // completes.
                    notifyKeFu();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(mContext, "注册失败," + error.getMessage());
            }
        });
        // Queued asynchronously; Volley runs the listeners later on the main thread.
        getRequestQueue().add(request);
    }

    @Override
    protected void initUI() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        iv_send_verti = (ImageView) findViewById(R.id.iv_send_verti);
        iv_send_verti.setOnClickListener(this);

        zhuce_yanzheng = (TextView) findViewById(R.id.zhuce_yanzheng);
        zhuce_yanzheng.setOnClickListener(this);

        layout_regeister = (RelativeLayout) findViewById(R.id.layout_regeister);
        layout_regeister.setOnClickListener(this);

        et_tel = (EditText) findViewById(R.id.et_tel);
        et_verti_code = (EditText) findViewById(R.id.et_verti_code);

        Lzhuce_OK = (TextView) findViewById(R.id.Lzhuce_OK);

        check1 = (CheckBox) findViewById(R.id.check1);

        zhuche_xieyi = (TextView) findViewById(R.id.zhuche_xieyi);
        zhuche_xieyi.setOnClickListener(this);

        et_pswd_0 = (EditText) findViewById(R.id.et_pswd_0);
        et_pswd_1 = (EditText) findViewById(R.id.et_pswd_1);

        // Colors four single characters, indices 12 through 15, blue on the agreement label; the
        // label text must be at least 16 characters or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder builder = new SpannableStringBuilder(zhuche_xieyi.getText().toString());
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan blueSpan1 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan blueSpan2 = new ForegroundColorSpan(Color.BLUE);
        ForegroundColorSpan blueSpan3 = new ForegroundColorSpan(Color.BLUE);
        builder.setSpan(blueSpan, 12, 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(blueSpan1, 13, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(blueSpan2, 14, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(blueSpan3, 15, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        zhuche_xieyi.setText(builder);

        check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only this listener changes agreeCheckState, which starts true whatever the
                // checkbox's initial state.
                if (isChecked) {
                    agreeCheckState = true;
                    Lzhuce_OK.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_quereng));
                } else {
                    agreeCheckState = false;
                    Lzhuce_OK.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_tuichu));
                }
            }
        });
    }

    /**
     * Builds a sign-up request through HttpMap with controller UserApi and action register. Its
     * listener acts only when status is 1, then parses data and stores jid, logo, utoken and the
     * current time under the same preference keys login uses, broadcasts the change and closes the
     * screen.
     */
    private void register(String username, String password) {
        HttpMap httpMap = new HttpMap();
        httpMap.putCtl("UserApi");
        httpMap.putAct("register");
        httpMap.putDataMap("username", username);
        httpMap.putDataMap("password", password);
        httpMap.putDataMap("appid", "android");
        httpMap.putDataMap("code", et_verti_code.getEditableText().toString());
        Log.e("注册", "注册");
        httpMap.setHttpListener(new HttpMap.HttpListener() {
            @Override
            public void onSuccess(String response, String data, int status) {
                if (status != 1) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String utoken = jsonObject.optString("utoken");
                    final String jid = jsonObject.optString("jid");
                    String logo = jsonObject.optString("logo");
                    String url = jsonObject.optString("url");
                    ShareKey.J_ID = jid;
                    ShareKey.logo = logo;
                    PreferenceUtil.putPreference(RegeisterActivity.this, "jid", jid);
                    PreferenceUtil.putPreference(RegeisterActivity.this, "logo", logo);
                    Constant.mUToken = utoken;
                    PreferenceUtil.putPreference(RegeisterActivity.this, "_UToken", Constant.mUToken);
                    // Stored as a string of epoch milliseconds under "_last_utoken_time".
                    long time = System.currentTimeMillis();
                    PreferenceUtil.putPreference(RegeisterActivity.this, "_last_utoken_time",
                            Long.toString(time));
                    notifyKeFu();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same storage steps as register's listener, but on status 1 it opens MainActivity instead of
     * broadcasting.
     */
    private void loginIn(String username, String password) {
        HttpMap httpMap = new HttpMap();
        httpMap.putCtl("UserApi");
        httpMap.putAct("login");
        httpMap.putDataMap("username", username);
        httpMap.putDataMap("password", password);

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
                    ShareKey.J_ID = jid;
                    ShareKey.logo = logo;
                    PreferenceUtil.putPreference(RegeisterActivity.this, "jid", jid);
                    PreferenceUtil.putPreference(RegeisterActivity.this, "logo", logo);
                    Constant.mUToken = utoken;
                    PreferenceUtil.putPreference(RegeisterActivity.this, "_UToken", Constant.mUToken);
                    long time = System.currentTimeMillis();
                    PreferenceUtil.putPreference(RegeisterActivity.this, "_last_utoken_time",
                            Long.toString(time));
                    Intent intent = new Intent(RegeisterActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 注册之后登陆接口
     */
    private void login(String username, String password) {
        // Logs in with the just-registered credentials to obtain jid and logo, which regeister
        // does not read from its own reply.
        String url = String.format("https://h.app-host.example/Api/mobile_login?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", password);
        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    String utoken = obj.optString("utoken", "");
                    // An empty utoken ends here with no toast, and the screen stays open.
                    if (TextUtils.isEmpty(utoken)) {
                        String error = obj.optString("errmsg", "");
                    } else {
                        // A missing jid falls back to the string "1".
                        String jid = obj.optString("jid", "1");
                        String logo = obj.optString("logo");
                        ShareKey.J_ID = jid;
                        ShareKey.logo = logo;
                        PreferenceUtil.putPreference(RegeisterActivity.this, "jid", jid);
                        PreferenceUtil.putPreference(RegeisterActivity.this, "logo", logo);
                        String url2 = obj.optString("url");
                        Constant.mUToken = utoken;
                        // This token overwrites the one regeister saved a moment earlier.
                        PreferenceUtil.putPreference(mContext, "_UToken", Constant.mUToken);
                        long time = System.currentTimeMillis();
                        PreferenceUtil.putPreference(mContext, "_last_utoken_time", Long.toString(time));
                        // MainActivity is started, then goToMainActivity finishes this screen with
                        // RESULT_OK.
                        Intent intent = new Intent(RegeisterActivity.this, MainActivity.class);
                        startActivity(intent);
                        goToMainActivity();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.format with %s prints "null" when the Volley error carries no message.
                String message = String.format("登录失败,%s", error.getMessage());
                ToastUtil.show(mContext, message);
            }
        });
        getRequestQueue().add(request);
    }

    /**
     * Intent extra key under which goXieyiActivity passes the page address.
     */
    public static final String Link_Tag = "LINK";


    @Override
    protected void userCall() {
    }

    /**
     * Emptiness is checked before equality, so two blank fields give the empty-field toast. For
     * example, "abc" and "abd" give the mismatch toast and leave mPswd unchanged.
     */
    private boolean checkPswdInput() {
        String pswd0 = et_pswd_0.getEditableText().toString();
        String pswd1 = et_pswd_1.getEditableText().toString();
        if (TextUtils.isEmpty(pswd0) || TextUtils.isEmpty(pswd1)) {
            ToastUtil.show(mContext, "密码不能为空");
            return false;
        }

        if (!pswd0.equals(pswd1)) {
            ToastUtil.show(mContext, "两次密码不一致");
            return false;
        }

        if (pswd0.equals(pswd1)) {
            // mPswd is set only on a match, so a failed check leaves the last accepted password in
            // place.
            mPswd = et_pswd_0.getEditableText().toString();
            return true;
        }
        return false;
    }

    /**
     * 跳转到首页
     */
    private void goToMainActivity() {
        // Refreshes user info on the existing MyActivity instance, if there is one, so it reflects
        // the new account.
        if (MyActivity.getInstance() != null) {
            MyActivity.getInstance().getUserInfo();
        }
        // RESULT_OK tells a caller that started this screen for a result that sign-up and login
        // finished.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 通知客服账号改变
     */
    private void notifyKeFu() {
        Intent intent = new Intent();
        // Receivers registered for the "_login_change" action learn the account changed; the
        // intent carries no extras.
        intent.setAction("_login_change");
        sendBroadcast(intent);
    }

    /**
     * 发送验证码
     */
    private void sendVertiCode(final String tel) {
        Log.i("Yanzi", "sendVertiCode, tel = " + tel);
        String url = String.format("https://h.app-host.example/Api/mobile_user_message?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("tel", tel);
        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject object = null;
                Log.i("Yanzi", "response = " + response);
                try {
                    object = new JSONObject(response);
                    // The countdown starts only when the reply parses as JSON, so after a
                    // malformed reply the button stays enabled for another try.
                    time.start();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (object != null) {
                    mVertiCode = object.optString("code", "");
                    mErrMsg = object.optString("errmsg", "");

                }
                // The toast shows errmsg even on success, and an empty string if no reply has ever
                // had one.
                ToastUtil.show(mContext, mErrMsg);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures are only logged, with no toast, and the countdown is not
                // started.
                Log.i("Yanzi", "error = " + error.getMessage());
            }
        });
        getRequestQueue().add(request);
    }

    /**
     * Hands the number and code to RegeisterPswdActivity under the extras TEL and CODE, then
     * closes this screen.
     */
    private void goToRegeisterPswdActivity() {
        Intent intent = new Intent(this, RegeisterPswdActivity.class);
        intent.putExtra("TEL", et_tel.getEditableText().toString());
        intent.putExtra("CODE", et_verti_code.getEditableText().toString());
        startActivity(intent);
        finish();
    }

    private void goXieyiActivity(String url) {

        Intent intent = new Intent(RegeisterActivity.this, NewMyWebViewActivity.class);
        intent.putExtra(Link_Tag, url);
        startActivity(intent);

    }

    private boolean checkInput() {
        // Stores the raw text in tel as a side effect, which the submit branch relies on.
        tel = et_tel.getEditableText().toString();
        if (TextUtils.isEmpty(tel)) {
            ToastUtil.show(mContext, "请输入手机号");
            return false;
        } else if (!Utils.getInstance().isMobileNO(tel)) {
            ToastUtil.show(mContext, "请输入正确的手机号");
            return false;
        }
        return true;
    }

    private boolean checkVertiCode() {
        String code = et_verti_code.getEditableText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, "请输入验证码");
            return false;
        }

        return true;
    }

    /**
     * Applies the same emptiness test as checkVertiCode, so in the submit chain it passes whenever
     * checkVertiCode has passed.
     */
    private boolean checkCode() {
        String code = et_verti_code.getEditableText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(mContext, "请输入验证码");
            return false;
        }
        return true;
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        /**
         * An inner class, so its callbacks reach zhuce_yanzheng directly.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // After the full countdown the button text changes and taps are accepted again.
            zhuce_yanzheng.setText("重新验证");
            zhuce_yanzheng.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            zhuce_yanzheng.setClickable(false);
            // Integer division truncates, e.g. 42500 ms left shows "42秒"; the button is disabled
            // again on every tick.
            zhuce_yanzheng.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
