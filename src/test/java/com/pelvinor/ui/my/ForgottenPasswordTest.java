/*
 * Exercises the two password-recovery screens against the test host. Each test first registers its
 * own number through the mobile_register endpoint with an old password. It then triggers the
 * screen's rejections in order (missing input, unregistered number, mismatched passwords, wrong
 * code) before making a correct submission. Success is judged by the screen finishing, the success
 * toast, and a final Host.signIn with the new password.
 */
package com.pelvinor.ui.my;

import static com.pelvinor.ui.my.RegisterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgottenPasswordTest {

    @Test
    public void verificationScreenSetsANewPasswordThatLogsIn() throws Exception {
        // Registration needs a code, so sendCode is called for the same number inside the request
        // body.
        Host.post("http://h.app-host.example/Api/mobile_register", "username=13708000003&password=old333&code=" + Host.sendCode("13708000003"));
        MobileVerificationActivity activity = Robolectric.buildActivity(MobileVerificationActivity.class).setup().get();
        activity.findViewById(R.id.mobile_yanzheng).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.mobile_phone, "13708000099");
        activity.findViewById(R.id.mobile_yanzheng).performClick();
        // The unregistered-number answer comes from the host, so this toast is awaited. The
        // empty-phone check above is local and is asserted at once.
        assertTrue(Host.idleUntil(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));

        type(activity, R.id.mobile_phone, "13708000003");
        activity.findViewById(R.id.mobile_yanzheng).performClick();
        assertTrue(Host.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code, x, is typed first so that both the password mismatch and the host's
        // wrong-code answer can be seen before the real code is used.
        type(activity, R.id.mobile_password, "x");
        type(activity, R.id.et_pswd_0, "new333");
        type(activity, R.id.et_pswd_1, "new334");
        activity.findViewById(R.id.mobile_ok).performClick();
        // Passwords are compared before any request is made, so this toast is asserted without
        // waiting.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_pswd_1, "new333");
        activity.findViewById(R.id.mobile_ok).performClick();
        assertTrue(Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A rejected code must leave the screen open so the user can try again.
        assertFalse(activity.isFinishing());

        type(activity, R.id.mobile_password, Host.sentCode("13708000003"));
        activity.findViewById(R.id.mobile_ok).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing));
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
        // The saved _UToken must equal Constant.mUToken, so the screen has to both hold the token
        // in memory and persist it.
        assertEquals(Constant.mUToken, PreferenceUtil.getPreference(activity, "_UToken"));
        // Signing in with the new password confirms that the change reached the host.
        Host.signIn("13708000003", "new333");
    }

    @Test
    public void newPasswordScreenSetsThePasswordAndOpensTheLoginForm() throws Exception {
        Host.post("http://h.app-host.example/Api/mobile_register", "username=13708000004&password=old444&code=" + Host.sendCode("13708000004"));
        // This screen takes the number and code as the TEL and CODE extras instead of asking for
        // them. The code is a second sendCode result for the same number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPasswordActivity.class).putExtra("TEL", "13708000004")
                .putExtra("CODE", Host.sendCode("13708000004"));
        NewPasswordActivity activity = Robolectric.buildActivity(NewPasswordActivity.class, intent).setup().get();
        // With both fields empty, the first rule that fails is the empty-password check.
        activity.findViewById(R.id.new_ok).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.new_pswd_0, "new444");
        type(activity, R.id.new_pswd_1, "new445");
        activity.findViewById(R.id.new_ok).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.new_pswd_1, "new444");
        activity.findViewById(R.id.new_ok).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing));
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
        // After a successful reset, this screen starts WXEntryActivity as it finishes.
        assertEquals(WXEntryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Host.signIn("13708000004", "new444");
    }
}
