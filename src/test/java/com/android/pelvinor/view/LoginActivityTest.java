/*
 * Tests LoginActivity. An empty account or password is refused with a toast, and a known account
 * signs in and leaves its session in statics and preferences. Back exits the app, and the register
 * and forget buttons open their screens. open() builds the activity and fills both fields before
 * any click.
 */
package com.android.pelvinor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.ui.my.MobileVerificationActivity;
import com.pelvinor.ui.my.RegeisterActivity;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity open(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.accout)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    @Test
    public void emptyAccountOrPasswordIsRefused() {
        LoginActivity login = open("13800000000", "");
        login.findViewById(R.id.login).performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.accout)).setText("");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        // Reset so the second check cannot pass on the first toast.
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void knownAccountLogsInSavesSessionAndOpensMain() {
        // Cleared so a non-empty token afterwards can only come from this login.
        Constant.mUToken = "";
        LoginActivity login = open("13800000000", "123456");
        login.findViewById(R.id.login).performClick();
        Intent[] next = new Intent[1];
        // The Intent is kept in a one-slot array because getNextStartedActivity consumes it, so it
        // cannot be fetched again after the wait.
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertFalse(Constant.mUToken.isEmpty());
        assertEquals(Constant.mUToken, PreferenceUtil.getPreference(login, "_UToken"));
        // The login sets the jid statically and saves it with the matching logo path and IM
        // credentials.
        assertEquals("1", ShareKey.J_ID);
        assertEquals("1", PreferenceUtil.getPreference(login, "jid"));
        assertTrue(PreferenceUtil.getPreference(login, "logo").endsWith("/img/logo_1.png"));
        assertEquals("user_1", PreferenceUtil.getPreference(MyApplication.getInstance(), "IM_id"));
        assertFalse(PreferenceUtil.getPreference(MyApplication.getInstance(), "IM_pw").isEmpty());
    }

    @Test
    public void backExitsTheApp() {
        LoginActivity login = open("", "");
        // The back key must satisfy Host.assertExits and leave the activity finishing.
        Host.assertExits(() -> login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerAndForgetOpenTheirScreens() {
        LoginActivity login = open("", "");
        login.findViewById(R.id.register).performClick();
        // Each click's start is read straight after it, since every read consumes one started
        // Intent.
        assertEquals(RegeisterActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.forget).performClick();
        assertEquals(MobileVerificationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
