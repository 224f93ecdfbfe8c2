/*
 * Covers binding a phone, changing the login password, setting a withdraw password and changing
 * the nickname. signUp registers and signs in a fresh number, and the shared type helper fills
 * EditText fields. Each test first checks the local validation toasts, read at once after the
 * click, then the server round trips, which it waits for with Host.idleUntil. A closing signIn or
 * server read confirms the change on the server side.
 */
package com.pelvinor.ui.my;

import static com.pelvinor.ui.my.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The logged-in user's phone, passwords and nickname; each test registers its own 13708 user. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    /**
     * The registration code comes from Host.sendCode for the same number. signIn then sets
     * Constant.mUToken, which the screens and the direct POSTs here use.
     */
    private static void signUp(String mobile, String password) throws Exception {
        Host.post("http://h.app-host.example/Api/mobile_register", "username=" + mobile + "&password=" + password + "&code=" + Host.sendCode(mobile));
        Host.signIn(mobile, password);
    }

    @Test
    public void bindingPhoneStoresTheCheckedNumber() throws Exception {
        signUp("13708000005", "pw5555");
        BindingPhoneActivity activity = Robolectric.buildActivity(BindingPhoneActivity.class).setup().get();
        activity.findViewById(R.id.zhaohui_ok).performClick();
        // Clicking OK with no phone entered is rejected locally, so the toast is read with no
        // idling.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.zhaohui_phone, "13708000006");
        activity.findViewById(R.id.zhaohui_yanzheng).performClick();
        assertTrue(Host.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        type(activity, R.id.zhaohui_yanzhengm, "x");
        activity.findViewById(R.id.zhaohui_ok).performClick();
        // A wrong code is rejected only after the server round trip, and the screen stays open.
        assertTrue(Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(activity.isFinishing());

        type(activity, R.id.zhaohui_yanzhengm, Host.sentCode("13708000006"));
        activity.findViewById(R.id.zhaohui_ok).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing));
        assertEquals("手机号绑定成功", ShadowToast.getTextOfLatestToast());
        // Signing in with the new number and the original password checks that the bound number
        // now works as the login.
        Host.signIn("13708000006", "pw5555");
    }

    @Test
    public void changePasswordNeedsTheOldOneAndLogsOut() throws Exception {
        signUp("13708000007", "old777");
        ChangepasswordActivity activity = Robolectric.buildActivity(ChangepasswordActivity.class).setup().get();
        type(activity, R.id.et_old_pswd, "old777");
        activity.findViewById(R.id.layout_ok).performClick();
        // Only the old password is filled, so the empty-field check fires before the two new
        // entries are compared.
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_new_pswd0, "new777");
        type(activity, R.id.et_new_pswd1, "new778");
        activity.findViewById(R.id.layout_ok).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_new_pswd1, "new777");
        activity.findViewById(R.id.layout_ok).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change clears the token both in Constant and in the _UToken preference,
        // which signs the user out; the new password is then used to sign in again.
        assertEquals("", Constant.mUToken);
        assertEquals("", PreferenceUtil.getPreference(activity, "_UToken"));
        Host.signIn("13708000007", "new777");
    }

    @Test
    public void withdrawPasswordIsSetThenAccountCentreOpens() throws Exception {
        signUp("13708000008", "pw8888");
        // A withdraw password of 135790 is set directly through the API first, so the screen's
        // old-password field has something to be checked against: 000000 fails and 135790 passes.
        Host.post("https://h.example/Api/User/withdrawPassSet", "utoken=" + Constant.mUToken + "&oldpassword=&newpassword=135790");
        SheZmiMaActivity activity = Robolectric.buildActivity(SheZmiMaActivity.class).setup().get();
        activity.findViewById(R.id.shezhi_ok).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.shezhi_old_pswd, "000000");
        type(activity, R.id.shezhi_new_pswd0, "246810");
        type(activity, R.id.shezhi_new_pswd1, "246811");
        activity.findViewById(R.id.shezhi_ok).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.shezhi_new_pswd1, "246810");
        activity.findViewById(R.id.shezhi_ok).performClick();
        assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast().contains("原密码错误")));
        assertFalse(activity.isFinishing());

        type(activity, R.id.shezhi_old_pswd, "135790");
        activity.findViewById(R.id.shezhi_ok).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("提现密码设置成功"));
        // Success also opens AccountcenterActivity.
        assertEquals(AccountcenterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nicknameIsSavedOnTheServerAndForTheHeader() throws Exception {
        signUp("13708000009", "pw9999");
        // refreshHeader is reset first so the assertions below show whether this screen set it.
        MyActivity.refreshHeader = false;
        ModifyNickNameActivity offline = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
        type(offline, R.id.et_username, "小七");
        Host.withNetworkDown(() -> {
            offline.findViewById(R.id.layout_ok).performClick();
            assertTrue(Host.idleUntil(offline::isFinishing));
        });
        // Inside Host.withNetworkDown the screen still finishes, but the _NickName preference
        // stays empty and refreshHeader stays false, so a failed request changes neither.
        assertEquals("", PreferenceUtil.getPreference(offline, "_NickName"));
        assertFalse(MyActivity.refreshHeader);

        ModifyNickNameActivity activity = Robolectric.buildActivity(ModifyNickNameActivity.class).setup().get();
        activity.findViewById(R.id.layout_ok).performClick();
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_username, "小八");
        activity.findViewById(R.id.layout_ok).performClick();
        assertTrue(Host.idleUntil(() -> "昵称修改成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("小八", PreferenceUtil.getPreference(activity, "_NickName"));
        assertTrue(MyActivity.refreshHeader);
        // The server's m_nickname is read back to confirm the new name was stored there too.
        assertEquals("小八", Host.post("http://api.example/Api/mobile_userinfo", "utoken=" + Constant.mUToken).getString("m_nickname"));
    }
}
