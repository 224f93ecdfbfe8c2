/*
 * Opens MsgInfoActivity with a PID extra. It checks that the WebView loads the message page built
 * from it, /Message/index/pid/6.html for PID 6, and that btn_back finishes the activity.
 */
package com.pelvinor.ui.home;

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
public class MsgInfoActivityTest {

    @Test
    public void loadsTheMessagePageAndBackCloses() {
        MsgInfoActivity page = Robolectric.buildActivity(MsgInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MsgInfoActivity.class).putExtra("PID", "6"))
                .setup().get();
        // The whole URL is compared, so the host and the .html suffix are part of the expected
        // format.
        assertEquals("http://api.example/Message/index/pid/6.html",
                shadowOf((WebView) page.findViewById(R.id.wv_info)).getLastLoadedUrl());
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());
    }
}
