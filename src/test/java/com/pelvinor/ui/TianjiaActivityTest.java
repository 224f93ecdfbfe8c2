/*
 * Checks TianjiaActivity's share data and its exits. With ShareKey.J_ID set, the screen fills the
 * static customUrlInfo and customUrl. Both the image_qixiao click and the back key start
 * MainActivity, finish the screen and set out_toptobottom as the pending enter animation.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.constant.ShareKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TianjiaActivityTest {

    @Test
    public void loadsTheShareDataAndCloseOrBackReturnsToMain() {
        // J_ID is set before the activity is built; its value 2 reappears as jid/2 in the expected
        // customUrl.
        ShareKey.J_ID = "2";
        TianjiaActivity menu = Robolectric.buildActivity(TianjiaActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> "老街小馆，家常好味道".equals(TianjiaActivity.customUrlInfo)));
        assertEquals("http://h.appvendor.example/Index/appdown/jid/2.html", TianjiaActivity.customUrl);

        menu.findViewById(R.id.image_qixiao).performClick();
        assertReturnedToMain(menu);
        // A second instance is needed because the first one has already finished.
        TianjiaActivity again = Robolectric.buildActivity(TianjiaActivity.class).setup().get();
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertReturnedToMain(again);
    }

    private static void assertReturnedToMain(TianjiaActivity menu) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu.isFinishing());
        assertEquals(R.anim.out_toptobottom, shadowOf(menu).getPendingTransitionEnterAnimationResourceId());
    }
}
