package com.android.xiantao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host: boots the manifest's application and LAUNCHER activity under
 * Robolectric, follows the activities the app starts, and for each screen prints its visible texts
 * and writes a PNG under target/screens. On the first run's guide it pages to the end and taps jump.
 * With -Dstart.user and -Dstart.password it signs in on the login screen as a user would, then
 * starts the app again with the saved login.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private int screen;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File[] old = new File("target/screens").listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        follow(launch);
        if (System.getProperty("start.user") != null) {
            follow(launch);
        }
    }

    private void follow(Intent intent) throws Exception {
        for (int i = 0; intent != null && i < 6; i++) {
            Activity activity = open(intent);
            if (activity instanceof TabActivity) {
                open(shadowOf(shadowOf(((TabActivity) activity).getTabHost()).getCurrentTabSpec()).getContentAsIntent());
            }
            if (activity.getClass().getSimpleName().equals("GuideActivity")) {
                ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                activity.findViewById(R.id.jump).performClick();
            }
            if (activity.getClass().getSimpleName().equals("LoginActivity") && System.getProperty("start.user") != null) {
                ((EditText) activity.findViewById(R.id.accout)).setText(System.getProperty("start.user"));
                ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("start.password"));
                activity.findViewById(R.id.login).performClick();
                settle();
            }
            // The most recently started activity comes first; the older ones are dropped.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            }
        }
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        show(activity);
        return activity;
    }

    /** Lets the stub backend answer and the screen's timers run, about four seconds of app time. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getName() + ":" + texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++screen) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.append(" [").append(shown).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
