package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.pelvinor.view.MMessageActivity;
import com.android.pelvinor.view.ScanHistoryActivity;
import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.my.AccountcenterActivity;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

    /** Opens the "my" tab the way MainActivity's fourth radio button does. */
    private static ActivityController<MyActivity> openMyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.radiobtn_4).performClick();
        return Robolectric.buildActivity(MyActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndReloadsOnRequestOrAfterANicknameChange() throws Exception {
        Host.signIn("13800000000", "123456");
        ActivityController<MyActivity> controller = openMyTab();
        MyActivity my = controller.get();
        assertSame(my, MyActivity.getInstance());
        assertTrue(Host.idleUntil(() -> text(my, R.id.nicker).equals("小明")));
        assertEquals("余额：88.50", text(my, R.id.tv_qianbao));
        assertEquals(View.GONE, my.findViewById(R.id.layout_logout).getVisibility());
        assertEquals("http://api.example/img/avatar_1.png", PreferenceUtil.getPreference(my, "_Avatar"));

        ((TextView) my.findViewById(R.id.nicker)).setText("");
        MyActivity.getInstance().getUserInfo();
        assertTrue(Host.idleUntil(() -> text(my, R.id.nicker).equals("小明")));

        PreferenceUtil.putPreference(my, "_NickName", "新昵称");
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
        MyActivity my = openMyTab().get();
        assertEquals(View.VISIBLE, my.findViewById(R.id.layout_logout).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.layout_logined).getVisibility());

        my.findViewById(R.id.layout_logout).performClick();
        ShadowActivity.IntentForResult login = shadowOf(my).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName(), login.intent.getComponent().getClassName());
        Host.signIn("13800000000", "123456");
        shadowOf(my).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(Host.idleUntil(() -> my.findViewById(R.id.layout_logined).getVisibility() == View.VISIBLE));
        assertEquals("小明", text(my, R.id.nicker));
    }

    @Test
    public void entriesOpenTheirScreens() {
        MyActivity my = openMyTab().get();
        int[] entries = {R.id.layout_logined, R.id.zhanghu_shouhuo, R.id.scan_history, R.id.my_erweima,
                R.id.layout_contact, R.id.layout_msg};
        Class<?>[] screens = {AccountcenterActivity.class, ShopAddressActivity.class, ScanHistoryActivity.class,
                ErweimaActivity.class, ImqActivity.class, MMessageActivity.class};
        for (int i = 0; i < entries.length; i++) {
            my.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
