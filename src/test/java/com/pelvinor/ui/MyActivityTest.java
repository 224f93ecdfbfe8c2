/*
 * Tests MyActivity, the "my" tab. Once signed in it shows the user's nickname, balance and avatar,
 * and without a user token it offers login. It reloads on getUserInfo, on resume when
 * refreshHeader is set, and after a login result, and it is reachable through getInstance until
 * destroyed. Other tests follow its entries into the account centre, a password change, phone
 * binding and a Weibo sign-in on the WXEntryActivity form, then check what the tab shows
 * afterwards. openMyTab, which ImqActivityTest also uses, builds the tab from MainActivity's tab
 * intent, and open taps a view and builds the screen that the tap started.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static com.pelvinor.ui.my.RegisterTest.type;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.luofang.thirdlogin.WeiBoLogin;
import com.android.pelvinor.view.MMessageActivity;
import com.android.pelvinor.view.ScanHistoryActivity;
import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.my.AccountcenterActivity;
import com.pelvinor.ui.my.BindingPhoneActivity;
import com.pelvinor.ui.my.ChangepasswordActivity;
import com.pelvinor.util.PreferenceUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /** Opens the "my" tab the way MainActivity's fourth radio button does. */
    static ActivityController<MyActivity> openMyTab() {
        // The fourth radio button selects the my tab, whose content intent is then built into a
        // MyActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radiobtn_4).performClick();
        return Robolectric.buildActivity(MyActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view and starts the screen that the tap asks for. */
    private static <T extends Activity> T open(Activity from, int id, Class<T> type) {
        from.findViewById(id).performClick();
        // getNextStartedActivity takes the oldest recorded start off the queue, so the caller gets
        // the screen this tap asked for when nothing else is pending.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsTheUserAndReloadsOnRequestOrAfterANicknameChange() throws Exception {
        Host.signIn("13800000000", "123456");
        ActivityController<MyActivity> controller = openMyTab();
        MyActivity my = controller.get();
        // MyActivity keeps its live instance in a static that getInstance returns, and that static
        // is null again after destroy.
        assertSame(my, MyActivity.getInstance());
        assertTrue(Host.idleUntil(() -> text(my, R.id.nicker).equals("小明")));
        assertEquals("余额：88.50", text(my, R.id.tv_qianbao));
        assertEquals(View.GONE, my.findViewById(R.id.layout_logout).getVisibility());
        assertEquals("http://api.example/img/avatar_1.png", PreferenceUtil.getPreference(my, "_Avatar"));

        ((TextView) my.findViewById(R.id.nicker)).setText("");
        MyActivity.getInstance().getUserInfo();
        assertTrue(Host.idleUntil(() -> text(my, R.id.nicker).equals("小明")));

        PreferenceUtil.putPreference(my, "_NickName", "新昵称");
        // With refreshHeader set, the next resume reads the nickname from preferences without a
        // network wait, which is why the check follows at once, and the flag is then cleared.
        MyActivity.refreshHeader = true;
        controller.pause().resume();
        assertEquals("新昵称", text(my, R.id.nicker));
        assertFalse(MyActivity.refreshHeader);

        controller.pause().stop().destroy();
        assertNull(MyActivity.getInstance());
    }

    @Test
    public void withNobodyLoggedInItOffersLoginAndReloadsAfterIt() throws Exception {
        Constant.mUToken = "";
        ActivityController<MyActivity> controller = openMyTab();
        MyActivity my = controller.get();
        assertEquals(View.VISIBLE, my.findViewById(R.id.layout_logout).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.layout_logined).getVisibility());

        my.findViewById(R.id.layout_logout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName(), login.intent.getComponent().getClassName());
        // The tab is paused while the login screen is on top, and the result is delivered before
        // resume, as the platform orders them.
        controller.pause();
        Host.signIn("13800000000", "123456");
        shadowOf(my).receiveResult(login.intent, Activity.RESULT_OK, null);
        controller.resume();
        assertTrue(Host.idleUntil(() -> my.findViewById(R.id.layout_logined).getVisibility() == View.VISIBLE));
        assertEquals("小明", text(my, R.id.nicker));
    }

    @Test
    public void entriesOpenTheirScreens() {
        MyActivity my = openMyTab().get();
        // Entries and screens are parallel arrays, and each click's start is consumed before the
        // next one.
        int[] entries = {R.id.layout_logined, R.id.zhanghu_shouhuo, R.id.scan_history, R.id.my_erweima,
                R.id.layout_contact, R.id.layout_msg};
        Class<?>[] screens = {AccountcenterActivity.class, ShopAddressActivity.class, ScanHistoryActivity.class,
                ErweimaActivity.class, ImqActivity.class, MMessageActivity.class};
        for (int i = 0; i < entries.length; i++) {
            my.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void weiboSignInOnTheFormOpenedFromTheTabShowsTheUser() throws Exception {
        Constant.mUToken = "";
        // A weibo-type account registered with this openid lets the later Weibo completion with
        // the same uid sign in to an existing user.
        Host.post("http://h.mall.example/UserApi/register", "username=13717000001&password=pw1701&type=weibo&openid=wb-17-1&code="
                + Host.sendCode("13717000001"));
        MyActivity my = openMyTab().get();
        my.findViewById(R.id.layout_logout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(my).getNextStartedActivityForResult();
        WXEntryActivity form = Robolectric.buildActivity(WXEntryActivity.class, login.intent).setup().get();
        // Weibo's answer to the form's request (the stand-in has no Weibo to ask)
        Field weiboLogin = WXEntryActivity.class.getDeclaredField("weiboLogin");
        weiboLogin.setAccessible(true);
        Bundle token = new Bundle();
        token.putString("uid", "wb-17-1");
        token.putString("access_token", "wb-token");
        token.putString("expires_in", "3600");
        ((WeiBoLogin) weiboLogin.get(form)).onComplete(token);

        assertTrue(Host.idleUntil(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The result is passed to the tab by hand, since Robolectric does not route it from the
        // form back to the caller.
        shadowOf(my).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(Host.idleUntil(() -> text(my, R.id.nicker).equals("用户0001")));
        assertEquals(View.VISIBLE, my.findViewById(R.id.layout_logined).getVisibility());
    }

    @Test
    public void afterAPasswordChangeEndsTheSessionTheTabOffersLogin() throws Exception {
        Host.register("13717000002", "old1702");
        ActivityController<MyActivity> controller = openMyTab();
        MyActivity my = controller.get();
        assertTrue(Host.idleUntil(() -> text(my, R.id.nicker).equals("用户0002")));
        AccountcenterActivity centre = open(my, R.id.layout_logined, AccountcenterActivity.class);
        // The tab stays paused while the account centre and the password form are on top of it.
        controller.pause();
        ChangepasswordActivity change = open(centre, R.id.zhanghu_mima, ChangepasswordActivity.class);
        type(change, R.id.et_old_pswd, "old1702");
        type(change, R.id.et_new_pswd0, "new1702");
        type(change, R.id.et_new_pswd1, "new1702");
        change.findViewById(R.id.layout_ok).performClick();
        assertTrue(Host.idleUntil(change::isFinishing));

        centre.finish();
        // After a password change, resuming shows the logged-out layout, so the change also ended
        // the session.
        controller.resume();
        assertEquals(View.VISIBLE, my.findViewById(R.id.layout_logout).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.layout_logined).getVisibility());
    }

    @Test
    public void aNewlyBoundPhoneShowsWhenTheAccountCentreIsOpenedAgain() throws Exception {
        Host.register("13717000003", "pw1703");
        ActivityController<MyActivity> controller = openMyTab();
        MyActivity my = controller.get();
        assertTrue(Host.idleUntil(() -> text(my, R.id.nicker).equals("用户0003")));
        AccountcenterActivity centre = open(my, R.id.layout_logined, AccountcenterActivity.class);
        assertEquals("13717000003", text(centre, R.id.binded_phone_info));
        controller.pause();
        BindingPhoneActivity bind = open(centre, R.id.zhanghu_phone, BindingPhoneActivity.class);
        type(bind, R.id.zhaohui_phone, "13717000004");
        bind.findViewById(R.id.zhaohui_yanzheng).performClick();
        // The code is read through Host.sentCode only after the toast confirms that it was sent.
        assertTrue(Host.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        type(bind, R.id.zhaohui_yanzhengm, Host.sentCode("13717000004"));
        bind.findViewById(R.id.zhaohui_ok).performClick();
        assertTrue(Host.idleUntil(bind::isFinishing));

        centre.finish();
        controller.resume();
        // The bound phone reaches the _PHONE preference through the reload on resume, and an
        // account centre opened afterwards shows the new number.
        assertTrue(Host.idleUntil(() -> "13717000004".equals(PreferenceUtil.getPreference(my, "_PHONE"))));
        assertEquals("13717000004", text(open(my, R.id.layout_logined, AccountcenterActivity.class), R.id.binded_phone_info));
    }
}
