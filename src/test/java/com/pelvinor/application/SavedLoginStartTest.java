/*
 * Starts the app as a fresh process would, with a login already saved. It then follows the
 * start-up path from JudgeActivity to MainActivity and into the home tab's HomeActivity, and
 * checks that the web view loads the portal page for the signed-in user's merchant.
 */
package com.pelvinor.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.HomeActivity;
import com.pelvinor.ui.JudgeActivity;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A new start with a saved login. The extra instrumented package gives this class a sandbox of its
 * own, so the app's classes load afresh here, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelvinor.application")
public class SavedLoginStartTest {

    @Test
    public void theHomeTabLoadsTheSavedUsersMerchant() throws Exception {
        Host.signIn("13900000000", "654321");
        PreferenceUtil.putPreference(RuntimeEnvironment.getApplication(), "firstIn", true); // the guide was seen before
        // Both values are set before onCreate, so the expected jid can only come from the saved
        // login; the page asserted below ends in jid 2, not the preset 1.
        Constant.mUToken = null;
        ShareKey.J_ID = "1";
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();

        JudgeActivity judge = Robolectric.buildActivity(JudgeActivity.class).setup().get();
        // A one-element array lets the lambda store the started intent, because locals a lambda
        // captures must be effectively final.
        Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(judge).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        // The home tab is built from the intent held by MainActivity's current tab spec, as the
        // TabHost would start it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
        WebView page = home.findViewById(R.id.wv);
        assertEquals("http://h.portal.example/Index/index1/jid/2.html", shadowOf(page).getLastLoadedUrl());
    }
}
