/*
 * Tests the two forms of BindActivity. After the typed mobile is looked up, an unknown number
 * shows the register part and a known number the bind part. The register path runs through its
 * local checks, a code the server rejects and finally a sent code. The bind path runs through an
 * empty and then a correct password. Both paths end by asking checkthirdpartyuser about the openid
 * and expecting status 1.
 */
package com.android.pelvinor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.luofang.thirdlogin.QQLogin;
import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** BindActivity as QQLogin opens it for an unknown QQ user; QQ has left the openid and the user info. */
@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

    /**
     * The statics are set before setup(), so they are in place for the whole lifecycle.
     */
    private static BindActivity open(String openid) {
        QQLogin.mOpenId = openid;
        QQLogin.qq_info = "{\"nickname\":\"QQ用户\",\"photo\":\"\"}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("type", "QQ");
        return Robolectric.buildActivity(BindActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call sees only starts not yet
     * read.
     */
    private static boolean mainStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
    }

    @Test
    public void registerPartRegistersTheNewNumberWithTheOpenid() throws Exception {
        BindActivity activity = open("qq-8-reg");
        activity.findViewById(R.id.go_reg).performClick();
        // With no mobile entered, the click stops at the local check.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.mobile, "13708000010");
        // Typing the number alone starts the lookup, and the unknown number leaves the register
        // part shown and the bind part hidden.
        assertTrue(Host.idleUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_reg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bind).getVisibility());
        // The passwords differ on purpose: with no code typed yet, the code message comes first,
        // so the code check runs before the password comparison.
        type(activity, R.id.pw, "pw1010");
        type(activity, R.id.com_pw, "pw1011");
        activity.findViewById(R.id.go_reg).performClick();
        assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
        type(activity, R.id.SMS, "123456");
        activity.findViewById(R.id.go_reg).performClick();
        // With a code present, the mismatched confirmation is now what is refused.
        assertEquals("请输入相同密码", ShadowToast.getTextOfLatestToast());
        // a code that was never sent: the server checks it
        type(activity, R.id.com_pw, "pw1010");
        activity.findViewById(R.id.go_reg).performClick();
        // The server refuses the code, and MainActivity must not have started.
        assertTrue(Host.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(mainStarted(activity));

        activity.findViewById(R.id.getSMS).performClick();
        assertTrue(Host.idleUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast())));
        // Types the code the getSMS click had sent, as read back through Host.sentCode.
        type(activity, R.id.SMS, Host.sentCode("13708000010"));
        activity.findViewById(R.id.go_reg).performClick();
        assertTrue(Host.idleUntil(() -> mainStarted(activity)));
        // A successful registration starts MainActivity and finishes the bind screen.
        assertTrue(activity.isFinishing());
        // Status 1 confirms the openid is now tied to the new account.
        assertEquals(1, Host.post("http://h.mall.example/UserApi/checkthirdpartyuser", "type=QQ&openid=qq-8-reg").getInt("status"));
    }

    @Test
    public void bindPartLogsTheKnownNumberInWithItsPassword() throws Exception {
        // Registers the number first, so the lookup finds a known user.
        Host.post("http://h.app-host.example/Api/mobile_register", "username=13708000011&password=pw1111&code=" + Host.sendCode("13708000011"));
        BindActivity activity = open("qq-8-bind");
        type(activity, R.id.mobile, "13708000011");
        // A known number shows the bind part and hides the register part.
        assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.ll_bind).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_reg).getVisibility());
        activity.findViewById(R.id.go_bind).performClick();
        // An empty bind password is refused locally.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.bind_pw, "pw1111");
        activity.findViewById(R.id.go_bind).performClick();
        assertTrue(Host.idleUntil(() -> mainStarted(activity)));
        // Logging in with the password binds qq-8-bind, which the backend confirms with status 1.
        assertEquals(1, Host.post("http://h.mall.example/UserApi/checkthirdpartyuser", "type=QQ&openid=qq-8-bind").getInt("status"));
    }
}
