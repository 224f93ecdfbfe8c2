/*
 * Robolectric tests of third-party sign-in. They cover the QQ, WeChat and Weibo buttons on
 * LoginActivity and WXEntryActivity, a WeChat auth response arriving as an Intent at
 * WXEntryActivity, QQLogin completing for an openid the backend lacks and for one it has, and
 * WeiBoLogin completing through a LoginInterface. A successful sign-in shows as a non-empty static
 * Constant.mUToken equal to the _UToken preference.
 */
package com.android.luofang.thirdlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.android.pelvinor.view.BindActivity;
import com.android.pelvinor.view.LoginActivity;
import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** QQ, WeChat and Weibo sign-in on the login screens, with the SDK stand-ins (no sign-in app installed). */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {

    @Test
    public void signInButtonsShowThatTheAppsAreMissing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The toast is read straight after each click, so these failures are reported
        // synchronously, without network work.
        login.findViewById(R.id.QQ_login).performClick();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.WX_login).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        WXEntryActivity form = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The count is taken before the clicks: use_weixin must add no toast, while use_qq and
        // use_sina add one each.
        int shown = ShadowToast.shownToastCount();
        form.findViewById(R.id.use_weixin).performClick();
        assertEquals(shown, ShadowToast.shownToastCount());
        form.findViewById(R.id.use_qq).performClick();
        form.findViewById(R.id.use_sina).performClick();
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAuthResponseReachesGetWeiXinInfo() {
        // The extras use the keys the WeChat SDK reads from a response Intent: command type, error
        // code and the auth code.
        Intent response = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "wx-code-8");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, response).setup().get();
        // Handling the response during setup makes the activity finish itself.
        assertTrue(activity.isFinishing());
        assertEquals("onResp, code = wx-code-8", ShadowLog.getLogsForTag("wx_Res").get(0).msg);
        assertFalse(ShadowLog.getLogsForTag("WX_Login").isEmpty());
    }

    @Test
    public void qqSignInBindsAnUnknownUserAndLogsInAKnownOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An unknown openid must end in BindActivity being started with type QQ.
        new QQLogin(app, login).onComplete(new JSONObject("{\"openid\":\"qq-8-unknown\",\"access_token\":\"qq-token\"}"));
        assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent bind = shadowOf(app).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("QQ", bind.getStringExtra("type"));

        // Registers qq-8-known with the backend through a real sent code, so the next completion
        // finds an existing user and goes to MainActivity.
        Host.post("http://h.mall.example/UserApi/register", "username=13708000012&password=pw1212&type=QQ&openid=qq-8-known&code="
                + Host.sendCode("13708000012"));
        new QQLogin(app, login).onComplete(new JSONObject("{\"openid\":\"qq-8-known\",\"access_token\":\"qq-token\"}"));
        assertTrue(Host.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Constant.mUToken.isEmpty());
        assertEquals(Constant.mUToken, PreferenceUtil.getPreference(app, "_UToken"));
    }

    @Test
    public void weiboTokenSignsInThroughSdkLogin() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // A two-slot array lets the anonymous listener write the login type and token for the test
        // to read.
        final Object[] success = new Object[2];
        LoginInterface listener = new LoginInterface() {
            @Override
            public void onThirdLoginSuccess(int loginType, String utoken) {
                success[0] = loginType;
                success[1] = utoken;
            }

            @Override
            public void onThirdLoginError(int loginType, String error) {
            }
        };
        // Bundle keys as the Weibo SDK supplies them: uid, access_token and expires_in.
        Bundle values = new Bundle();
        values.putString("uid", "wb-8-1");
        values.putString("access_token", "wb-token");
        values.putString("expires_in", "3600");
        new WeiBoLogin(activity, listener).onComplete(values);
        assertTrue(Host.idleUntil(() -> success[1] != null));
        // Weibo is reported as login type 2, and the token must match the static and the saved
        // preference.
        assertEquals(2, success[0]);
        assertEquals(success[1], Constant.mUToken);
        assertEquals(Constant.mUToken, PreferenceUtil.getPreference(activity, "_UToken"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }
}
