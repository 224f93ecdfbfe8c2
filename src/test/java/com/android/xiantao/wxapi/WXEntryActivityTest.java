/*
 * Tests WXEntryActivity as the login form. One test starts it for a result and checks the session
 * it stores. One passes _back_url and checks the page it opens. One follows the register and
 * forgotten-password links. logIn fills in the seeded account and waits for the activity to
 * finish, and started names the next recorded start.
 */
package com.android.xiantao.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.WelcomActivity;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.ui.my.MobileVerificationActivity;
import com.pelvinor.ui.my.RegeisterActivity;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** WXEntryActivity as the login form. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * Fills in the seeded account's number and password. The assertion message is the latest
     * toast, so a failed wait shows what the app reported.
     */
    private static void logIn(WXEntryActivity activity) {
        ((EditText) activity.findViewById(R.id.et_tel)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.et_pswd)).setText("123456");
        activity.findViewById(R.id.layout_login).performClick();
        // Login ends with the form finishing itself, and Host.idleUntil gives that about thirty
        // seconds.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), Host.idleUntil(activity::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName(); // the latest first
    }

    @Test
    public void loginFormStartedForAResultLogsInAndAnswersOk() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The form is started for a result with request code 7, which comes back on the recorded
        // start.
        WXEntryActivity.goToLoginActivity(from, 7);
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, started.intent).setup().get();
        // With both fields empty the click stops at the toast below.
        activity.findViewById(R.id.layout_login).performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

        logIn(activity);
        assertEquals(WelcomActivity.class.getName(), started(activity));
        // The caller that used request code 7 gets RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Constant.mUToken, PreferenceUtil.getPreference(activity, "_UToken"));
        // The seeded account's jid is 1, and the stored logo URL is built from that jid.
        assertEquals("1", PreferenceUtil.getPreference(activity, "jid"));
        assertEquals("1", ShareKey.J_ID);
        assertEquals("http://api.example/img/logo_1.png", PreferenceUtil.getPreference(activity, "logo"));
    }

    @Test
    public void loginWithABackUrlOpensThatPage() {
        // The back URL "cart" becomes the linkurl segment: appToView/linkurl/cart/utoken/<new
        // token>.html.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("_back_url", "cart");
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
        logIn(activity);
        // The page is the latest start, so it is read before WelcomActivity.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondLevelPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://h.example/Api/appToView/linkurl/cart/utoken/" + Constant.mUToken + ".html", page.getStringExtra("LINK"));
        assertEquals(WelcomActivity.class.getName(), started(activity));
    }

    @Test
    public void registerAndForgottenPasswordLinksOpenTheirScreens() {
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.findViewById(R.id.layout_regeister).performClick();
        assertEquals(RegeisterActivity.class.getName(), started(activity));
        // A new activity is built so this check reads only the forgotten-password start.
        activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        activity.findViewById(R.id.layout_forgetpassword).performClick();
        assertEquals(MobileVerificationActivity.class.getName(), started(activity));
    }
}
