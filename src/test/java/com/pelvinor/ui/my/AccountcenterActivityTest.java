/*
 * Signs in a test account, waits until the profile screen has stored its nickname, then follows
 * the logged-in header into the account centre. It checks that the account centre shows the stored
 * nickname and phone number. Each of the five account rows is then clicked in turn, and the intent
 * it starts is matched against the screen at the same index of a parallel class array.
 */
package com.pelvinor.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.ShopAddressActivity;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountcenterActivityTest {

    @Test
    public void showsNicknameAndPhoneAndOpensEachEntry() throws Exception {
        Host.signIn("13800000000", "123456");
        MyActivity my = Robolectric.buildActivity(MyActivity.class).setup().get();
        // The check passes only once the _NickName preference holds the expected nickname, so the
        // account centre is opened after that value is stored.
        assertTrue(Host.idleUntil(() -> "小明".equals(PreferenceUtil.getPreference(my, "_NickName"))));
        my.findViewById(R.id.layout_logined).performClick();
        // The account centre is built from the exact intent that the header click started, so any
        // extras the profile screen adds reach it.
        AccountcenterActivity account = Robolectric.buildActivity(AccountcenterActivity.class,
                shadowOf(my).getNextStartedActivity()).setup().get();
        assertEquals("小明", ((TextView) account.findViewById(R.id.nicheng_xiugai)).getText().toString());
        assertEquals("13800000000", ((TextView) account.findViewById(R.id.binded_phone_info)).getText().toString());

        // entries and screens are parallel arrays, so index i of one must match index i of the
        // other. Both must keep the same length, because the loop runs over entries.length and
        // uses the same index into screens.
        int[] entries = {R.id.zhanghu_nicheng, R.id.zhanghu_mima, R.id.tixian_mima, R.id.zhanghu_phone, R.id.zhanghu_shouhuo};
        Class<?>[] screens = {ModifyNickNameActivity.class, ChangepasswordActivity.class, SheZmiMaActivity.class,
                BindingPhoneActivity.class, ShopAddressActivity.class};
        for (int i = 0; i < entries.length; i++) {
            account.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
