/*
 * Tests JudgeActivity, the launch screen, which requests an access token and then routes on: to
 * GuideActivity on first run, to LoginActivity without a user token and to MainActivity with one,
 * finishing itself each time. A token request that cannot reach the server must show a toast and
 * keep the screen open. The volley NetworkDispatcher threads started for the screen must stop once
 * it is destroyed. settle pumps the main looper for a fixed stretch of wall time, and dispatchers
 * counts live dispatcher threads.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.pelvinor.view.GuideActivity;
import com.android.pelvinor.view.LoginActivity;
import com.android.volley.NetworkDispatcher;
import com.android.xiantao.Host;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JudgeActivityTest {

    /** Runs the main looper for about two seconds, while both token requests (create, resume) are answered. */
    private static void settle() throws InterruptedException {
        // 40 rounds of 50 ms come to about 2 s, and idling on every round runs callbacks that
        // network threads have posted to the main thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Counting threads by type lets a test compare totals before and after without knowing how
     * many dispatchers one queue starts.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void firstRunOpensTheGuideOnce() throws Exception {
        // firstIn is not written here, unlike in the last test, so the activity takes the
        // first-run path to the guide.
        Constant.mUToken = "";
        JudgeActivity judge = Robolectric.buildActivity(JudgeActivity.class).setup().get();
        settle();
        assertEquals(GuideActivity.class.getName(), shadowOf(judge).getNextStartedActivity().getComponent().getClassName());
        // A second lookup that returns null proves the guide was started only once, even though
        // settle waits through both token requests.
        assertNull(shadowOf(judge).getNextStartedActivity());
        assertTrue(judge.isFinishing());
    }

    @Test
    public void aTokenRequestThatCannotReachTheServerIsShown() {
        Host.withNetworkDown(() -> {
            JudgeActivity judge = Robolectric.buildActivity(JudgeActivity.class).setup().get();
            assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求失败,"));
            // A failed token request leaves the user on this screen instead of routing on.
            assertFalse(judge.isFinishing());
        });
    }

    @Test
    public void theScreensRequestQueueEndsWithTheScreen() {
        // A baseline taken first means dispatcher threads that already exist do not affect the
        // final comparison.
        long before = dispatchers();
        ActivityController<JudgeActivity> judge = Robolectric.buildActivity(JudgeActivity.class).setup();
        // Waiting until the activity is finishing means the token request has returned before
        // teardown.
        assertTrue(Host.idleUntil(judge.get()::isFinishing));
        judge.pause().stop().destroy();
        assertTrue(Host.idleUntil(() -> dispatchers() == before));
    }

    @Test
    public void getsTokenThenOpensLoginWithoutUtokenAndMainWithOne() {
        // firstIn set to true skips the guide, so routing depends only on the user token.
        PreferenceUtil.putPreference(RuntimeEnvironment.getApplication(), "firstIn", true);
        Constant.mUToken = "";
        Constant.mAcessToken = "";
        JudgeActivity judge = Robolectric.buildActivity(JudgeActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda hand back the intent it found, since a lambda can
        // only capture effectively final locals.
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(judge).getNextStartedActivity()) != null));
        assertEquals(LoginActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(judge.isFinishing());
        // The fetched access token is kept both in Constant and in the _AccessToken preference.
        assertFalse(Constant.mAcessToken.isEmpty());
        assertEquals(Constant.mAcessToken, PreferenceUtil.getPreference(judge, "_AccessToken"));

        // A second launch with a user token set must route to MainActivity instead of login.
        Constant.mUToken = "some-utoken";
        JudgeActivity again = Robolectric.buildActivity(JudgeActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(again).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
    }
}
