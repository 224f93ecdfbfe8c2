/*
 * Tests the two-step splash. WelcomActivity, given a jid preference, starts GetWelcomActivity with
 * a thirdImageUrl extra and finishes. GetWelcomActivity shows that image, counts 3, 2, 1 one
 * second apart, and then opens MainActivity and finishes. The main looper's idleFor advances
 * simulated time, so the countdown is stepped one second at a time. The other cases check that the
 * go view, an image that fails to load, or a request that yields no image all move on to
 * MainActivity without the countdown.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.util.PreferenceUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomActivityTest {

    /**
     * Advances the main looper 100 ms on each Host.idleUntil check until the activity starts its
     * next one, so its posted timers get to run. The one-element array carries the intent out of
     * the lambda, whose captured locals must be effectively final.
     */
    private static Intent nextAfterTimers(Activity activity) {
        Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (next[0] = shadowOf(activity).getNextStartedActivity()) != null;
        }));
        return next[0];
    }

    @Test
    public void merchantImageThenCountdownOverTheThirdImageOpensMain() {
        // With jid 1, the handed-off thirdImageUrl is expected to be third_1.png.
        PreferenceUtil.putPreference(RuntimeEnvironment.getApplication(), "jid", "1");
        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        Intent second = nextAfterTimers(welcome);
        assertEquals(GetWelcomActivity.class.getName(), second.getComponent().getClassName());
        assertEquals("http://h.appvendor.example/img/third_1.png", second.getStringExtra("thirdImageUrl"));
        assertTrue(welcome.isFinishing());

        GetWelcomActivity countdown = Robolectric.buildActivity(GetWelcomActivity.class, second).setup().get();
        ImageView image = (ImageView) countdown.findViewById(R.id.iv_welcom);
        TextView time = (TextView) countdown.findViewById(R.id.time);
        assertTrue(Host.idleUntil(() -> image.getDrawable() != null));
        // The counter reads 3 once the image is shown and drops by one per simulated second.
        // Nothing starts while it reads 1, and the third second starts MainActivity.
        assertEquals("3", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", time.getText().toString());
        assertNull(shadowOf(countdown).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(countdown).getNextStartedActivity().getComponent().getClassName());
        assertTrue(countdown.isFinishing());
    }

    @Test
    public void goSkipsTheCountdown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetWelcomActivity.class);
        intent.putExtra("thirdImageUrl", "http://h.appvendor.example/img/third_1.png");
        GetWelcomActivity countdown = Robolectric.buildActivity(GetWelcomActivity.class, intent).setup().get();
        ImageView image = (ImageView) countdown.findViewById(R.id.iv_welcom);
        assertTrue(Host.idleUntil(() -> image.getDrawable() != null));
        countdown.findViewById(R.id.go).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(countdown).getNextStartedActivity().getComponent().getClassName());
        // Idling four more seconds, longer than the whole countdown, shows that skipping cancels
        // it and no second MainActivity starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(countdown).getNextStartedActivity());
    }

    @Test
    public void imageThatFailsToLoadGoesStraightOn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetWelcomActivity.class);
        intent.putExtra("thirdImageUrl", "http://h.unknown.example/img/third_1.png");
        GetWelcomActivity countdown = Robolectric.buildActivity(GetWelcomActivity.class, intent).setup().get();
        Intent[] next = new Intent[1];
        // Time is not advanced here, so MainActivity has to start once the load fails rather than
        // after a countdown.
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(countdown).getNextStartedActivity()) != null));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(countdown.isFinishing());
    }

    @Test
    public void failedRequestGoesStraightOn() {
        PreferenceUtil.putPreference(RuntimeEnvironment.getApplication(), "jid", "9999");
        WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        Intent[] next = new Intent[1];
        assertTrue(Host.idleUntil(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null));
        // With jid 9999, WelcomActivity still moves on but passes no thirdImageUrl.
        // GetWelcomActivity then starts MainActivity during setup, before any idling.
        assertNull(next[0].getStringExtra("thirdImageUrl"));

        GetWelcomActivity countdown = Robolectric.buildActivity(GetWelcomActivity.class, next[0]).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(countdown).getNextStartedActivity().getComponent().getClassName());
    }
}
