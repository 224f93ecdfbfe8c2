package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.android.xiantao.Host;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.pelvinor.constant.Constant;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImqActivityTest {

    @Test
    public void signingInFromTheListLoadsTheChatsAndALoginChangeReloadsThem() throws Exception {
        Constant.mUToken = "";
        ActivityController<ImqActivity> controller = Robolectric.buildActivity(ImqActivity.class).setup();
        ImqActivity imq = controller.get();
        assertEquals(View.VISIBLE, imq.tv_no_login.getVisibility());
        imq.tv_no_login.performClick();
        ShadowActivity.IntentForResult login = shadowOf(imq).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(ImqActivity.REQUEST_CODE_LOGIN, login.requestCode);

        Host.signIn("13800000000", "123456");
        shadowOf(imq).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(Host.idleUntil(() -> imq.mAdapter.getCount() == 5));
        assertEquals(View.GONE, imq.tv_no_login.getVisibility());
        assertEquals("鲜果时光", imq.mAdapter.getItem(0).getName());
        assertEquals("鲜果时光天安门店", imq.mAdapter.getItem(1).getName());

        controller.pause();
        Host.signIn("13900000000", "654321");
        imq.sendBroadcast(new Intent(ImqActivity.LOGIN_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        assertTrue(Host.idleUntil(() -> "老街小馆".equals(imq.mAdapter.getItem(0).getName())));
    }

    @Test
    public void backTwiceExits() {
        ImqActivity imq = Robolectric.buildActivity(ImqActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        imq.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(imq.isFinishing());
        Host.assertExits(() -> imq.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(imq.isFinishing());
    }
}
