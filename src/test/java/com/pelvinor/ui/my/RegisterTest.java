/*
 * Drives the two registration screens through their rules and a successful sign-up against the
 * test host. The first test covers the agreement link, the phone-format check, code sending with
 * its countdown, password matching, the host's code check and the terms checkbox, in that order.
 * The second test covers the password-only screen, which receives the number and code as extras.
 * The static type helper sets an EditText's text and is also used by ForgottenPasswordTest.
 */
package com.pelvinor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.ui.NewMyWebViewActivity;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerScreenSendsTheCodeRegistersLogsInAndLeavesWithOk() throws Exception {
        RegeisterActivity activity = Robolectric.buildActivity(RegeisterActivity.class).setup().get();
        activity.findViewById(R.id.zhuche_xieyi).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMyWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement page address reaches the web view in the LINK extra.
        assertEquals("http://h.app-host.example/user/reg_agreement", agreement.getStringExtra("LINK"));

        // This number has ten digits, one short of a mobile number, so the phone-format rule
        // rejects it before any request is sent.
        type(activity, R.id.et_tel, "1370800001");
        activity.findViewById(R.id.zhuce_yanzheng).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_tel, "13708000001");
        activity.findViewById(R.id.zhuce_yanzheng).performClick();
        assertTrue(Host.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        TextView countdown = activity.findViewById(R.id.zhuce_yanzheng);
        // Once a code is sent, the button becomes a countdown whose text ends in 秒 (seconds), and
        // it stops taking clicks.
        assertTrue(countdown.getText().toString().endsWith("秒"));
        assertFalse(countdown.isClickable());

        type(activity, R.id.et_verti_code, "x");
        type(activity, R.id.et_pswd_0, "reg111");
        type(activity, R.id.et_pswd_1, "reg112");
        activity.findViewById(R.id.layout_regeister).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_pswd_1, "reg111");
        activity.findViewById(R.id.layout_regeister).performClick();
        // The host rejects the code x, and its failure message arrives later, so the toast is
        // awaited.
        assertTrue(Host.idleUntil(() -> "注册失败,验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        type(activity, R.id.et_verti_code, Host.sentCode("13708000001"));
        ((CheckBox) activity.findViewById(R.id.check1)).setChecked(false);
        // With the terms box unchecked, a click must show no toast at all, so the toast count is
        // read before the click and compared after it.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.layout_regeister).performClick();
        assertEquals(shown, ShadowToast.shownToastCount());

        ((CheckBox) activity.findViewById(R.id.check1)).setChecked(true);
        activity.findViewById(R.id.layout_regeister).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing));
        // Success means RESULT_OK, a start of MainActivity and the token saved under _UToken. The
        // isEmpty check makes sure the comparison above is not two empty values matching.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Constant.mUToken, PreferenceUtil.getPreference(activity, "_UToken"));
        assertFalse(Constant.mUToken.isEmpty());
    }

    @Test
    public void passwordScreenRegistersTheNumberAndOpensTheBackUrl() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegeisterPswdActivity.class)
                .putExtra("TEL", "13708000002").putExtra("CODE", Host.sendCode("13708000002")).putExtra("_back_url", "cart");
        RegeisterPswdActivity activity = Robolectric.buildActivity(RegeisterPswdActivity.class, intent).setup().get();
        activity.findViewById(R.id.layout_ok).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_pswd_0, "reg222");
        type(activity, R.id.et_pswd_1, "reg223");
        activity.findViewById(R.id.layout_ok).performClick();
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.et_pswd_1, "reg222");
        activity.findViewById(R.id.layout_ok).performClick();
        assertTrue(Host.idleUntil(activity::isFinishing));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondLevelPageActivity.class.getName(), page.getComponent().getClassName());
        // The link has the form base + linkurl/<back url>/utoken/<token>.html. With _back_url set
        // to cart and token T, it ends in linkurl/cart/utoken/T.html.
        assertEquals("https://h.example/Api/appToView/linkurl/cart/utoken/" + Constant.mUToken + ".html",
                page.getStringExtra("LINK"));
    }

    /**
     * Sets text directly on the EditText with the given id. It throws ClassCastException if that
     * view is not an EditText, and NullPointerException if the id is not in the activity's layout.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
