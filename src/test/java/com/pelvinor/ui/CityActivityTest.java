/*
 * Covers the city picker, CityActivity, opened with a current city name and code. The tests read
 * its list rows and letter headings, touch the side letter bar, pick a row, pick the located city,
 * leave by both back routes, and serve the city list from a local HTTP server. assertResult checks
 * each way out: the activity must be finishing with RESULT_OK and the chosen name and code as
 * extras.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiantao.Host;
import com.android.xiantao.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    /** The city picker as the shop-circle city head opens it after 杭州 was picked. */
    private CityActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class)
                .putExtra("aname", "杭州").putExtra("city", "330100");
        CityActivity activity = Robolectric.buildActivity(CityActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.city_list);
        // The wait ends once the list has an adapter, and the tests read their rows from that
        // adapter.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
        return activity;
    }

    @Test
    public void listsCitiesUnderTheirLettersJumpsByIndexAndReturnsThePick() {
        CityActivity activity = open();
        ListView list = activity.findViewById(R.id.city_list);
        String[] names = { "北京", "广州", "杭州", "上海", "深圳" };
        String[] letters = { "B", "G", "H", "S", "" }; // "": hidden under the 上海 row's S
        assertEquals(5, list.getCount());
        for (int i = 0; i < 5; i++) {
            // Rows are built straight from the adapter, so all five are checked whether or not
            // they are on screen.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], text(row, R.id.city_item_name));
            TextView letter = row.findViewById(R.id.city_item_zimu);
            // A hidden letter view is read as empty, which matches the blank entry in letters.
            assertEquals(letters[i], letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : "");
        }

        View bar = activity.findViewById(R.id.slideBar);
        long t = SystemClock.uptimeMillis();
        // The touch lands at 18.5/26 of the bar's height, the middle of the 19th of 26 equal
        // bands. The list then selects position 3 and the overlay shows S.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 18.5f / 26, 0));
        assertEquals(3, list.getSelectedItemPosition());
        assertEquals("S", text(activity.getWindow().getDecorView(), R.id.tv_zimu));

        // Clicking row 3 finishes the picker with that row's name and code.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertResult(activity, "上海", "310100");
    }

    @Test
    public void returnsTheLocatedCityOrOnBackWhatItWasGiven() throws Exception {
        CityActivity activity = open();
        Host.locate(activity.mLocClient, 39.9087, 116.3975, "北京市");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("北京市", text(activity.getWindow().getDecorView(), R.id.city_dingwei));
        activity.findViewById(R.id.city_dingwei).performClick();
        // The located city comes back with its name only, and its code extra is null.
        assertResult(activity, "北京市", null);

        activity = open();
        activity.findViewById(R.id.city_back).performClick();
        // Both the back button and the back key return the name and code the picker was opened
        // with.
        assertResult(activity, "杭州", "330100");

        activity = open();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertResult(activity, "杭州", "330100");
    }

    @Test
    public void listsAReplyThatLeavesOutTheLettersWithNoCities() throws Exception {
        // Port 0 lets the system pick a free port, which the server's address then reports.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            // The reply has a key only for B, so the list must show a single row and nothing for
            // the other letters.
            byte[] body = "{\"B\":[{\"aname\":\"北京\",\"city\":\"110100\"}]}".getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        // The city list's server is the one above: connections go there as to a proxy.
        try {
            Host.throughProxy(server.getAddress(), () -> {
                ListView list = open().findViewById(R.id.city_list);
                assertEquals(1, list.getCount());
                assertEquals("北京", text(list.getAdapter().getView(0, null, list), R.id.city_item_name));
            });
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    private static void assertResult(Activity activity, String aname, String city) {
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(aname, shadowOf(activity).getResultIntent().getStringExtra("aname"));
        assertEquals(city, shadowOf(activity).getResultIntent().getStringExtra("city"));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
