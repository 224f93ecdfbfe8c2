/*
 * Drives the app's push broadcast receiver under Robolectric. push sends the SDK's broadcast
 * intent to the app's own package, then drains the main looper so the receiver has run before any
 * assertion. A payload action holding the JSON object builds a notification and sets the stored
 * push flag, and an already open HomeActivity shows that flag as a dot on its message button. A
 * payload that is not that JSON sets the flag without a notification. The client-id action stores
 * the id in Constant and in preferences.
 */
package com.getui.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.android.xiantao.R;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.HomeActivity;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The push SDK's broadcasts, as it sends them to the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushDemoReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void jsonPayloadNotifiesWithMainActivityAndSetsTheMessageDot() {
        // The flag starts false, so a true value afterwards can only come from the receiver.
        PreferenceUtil.putPreference(app, "push_flag", false);
        // HomeActivity is built before the push so its message button already exists, and the
        // assertion can see the broadcast switch it to the dot icon.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ImageView message = (ImageView) home.findViewById(R.id.btn_right_top);
        // The payload travels as bytes, and its ptitle and pcontent become the notification's
        // title and text.
        push(new Intent().putExtra("action", 10001).putExtra("payload", "{\"ptitle\":\"New\",\"pcontent\":\"Lychee 9.9\"}".getBytes()));

        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("New", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Lychee 9.9", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(PreferenceUtil.getPreferenceBoolean(app, "push_flag", false));
        assertEquals(R.drawable.message_dot_icon, shadowOf(message.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void otherPayloadStillSetsTheFlagAndTheClientIdIsKept() {
        PreferenceUtil.putPreference(app, "push_flag", false);
        // A payload that is not the JSON object still sets the flag, but no notification is
        // posted.
        push(new Intent().putExtra("action", 10001).putExtra("payload", "hello".getBytes()));
        push(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-14"));

        assertTrue(PreferenceUtil.getPreferenceBoolean(app, "push_flag", false));
        assertTrue(notifications().getAllNotifications().isEmpty());
        assertEquals("cid-14", Constant.cid);
        assertEquals("cid-14", PreferenceUtil.getPreference(app, "push_cid"));
    }

    private void push(Intent extras) {
        app.sendBroadcast(extras.setAction("com.igexin.sdk.action.YOUR_PUSH_APPID").setPackage(app.getPackageName()));
        // sendBroadcast only queues delivery, so idling the main looper runs the receiver before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
