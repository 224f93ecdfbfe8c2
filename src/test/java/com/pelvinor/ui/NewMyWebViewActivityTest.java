/*
 * Starts NewMyWebViewActivity with a store address in the LINK extra. It then checks, through
 * Robolectric's WebView shadow, that the page loads exactly that address and that clicking
 * title_back finishes the activity.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.xiantao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewMyWebViewActivityTest {

    @Test
    public void opensTheLinkAndBackCloses() {
        String store = "http://h.shop.example/Index/shop/sid/1/utoken/abc";
        NewMyWebViewActivity page = Robolectric.buildActivity(NewMyWebViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewMyWebViewActivity.class).putExtra("LINK", store))
                .setup().get();
        // getLastLoadedUrl is compared as a whole string, so anything the activity appended to
        // LINK, such as a token, would fail this check.
        assertEquals(store, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.title_back).performClick();
        assertTrue(page.isFinishing());
    }
}
