/*
 * Tests that CartActivity loads the signed-in user's cart into its WebView on first show and again
 * after a pause and resume, even after another page was loaded between them. It also tests that
 * BackWebViewActivity shows a back view that finishes it.
 */
package com.android.pelvinor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.android.xiantao.Host;
import com.android.xiantao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    @Test
    public void cartLoadsTheSavedUsersCartOnEachResume() throws Exception {
        Host.signIn("13800000000", "123456");
        ActivityController<CartActivity> cart = Robolectric.buildActivity(CartActivity.class).setup();
        WebView wv = cart.get().findViewById(R.id.wv);
        // The cart address carries uid 1 for this signed-in user.
        assertEquals("https://h.mall.example/Choose/shoppingcarall/uid/1", shadowOf(wv).getLastLoadedUrl());
        // Another page is loaded, so the next check shows that resume reloads the cart rather than
        // the URL merely staying.
        wv.loadUrl("http://h.mall.example/Index/goods/gid/1.html");
        cart.pause().resume();
        assertEquals("https://h.mall.example/Choose/shoppingcarall/uid/1", shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void backWebViewShowsItsBackWhichCloses() {
        BackWebViewActivity page = Robolectric.buildActivity(BackWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BackWebViewActivity.class)
                        .putExtra("Second_Level_Url", "http://h.shop.example/Index/goods/gid/1.html"))
                .setup().get();
        View back = page.findViewById(R.id.back);
        // The back view is visible and finishes the activity when clicked.
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(page.isFinishing());
    }
}
