/*
 * Robolectric tests of the message centre opened from the home tab. They cover chat rows and their
 * unread dots, deleting a chat, the merchant list and its delete, a merchant's day-grouped
 * messages with go-to-store leading back to the home page, and system messages. Each screen is
 * built from the Intent the previous one started. Rows come from the adapter as fresh views, so
 * they show adapter data rather than what is on screen.
 */
package com.android.pelvinor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.HomeActivity;
import com.pelvinor.ui.MainActivity;
import com.pelvinor.ui.home.MsgInfoActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Message centre, merchant list, merchant and system messages; each test signs up its own user. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Test
    public void chatRowOpensTheChatAndLosesItsDotOnceRead() throws Exception {
        newUser("13711000001");
        MMessageActivity messages = openMessages();
        assertEquals(View.VISIBLE, messages.rl_merch.getVisibility());
        assertEquals(View.VISIBLE, messages.merch_dot.getVisibility());
        View row = row(messages.merchListView, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.merch_dot).getVisibility());
        // The flag is set when the request ending in /MerchantChats_User finishes, and |= keeps it
        // true once set.
        final boolean[] marked = {false};
        // The listener is added before the tap so it sees the request the tap sends.
        MyApplication.getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                marked[0] |= request.getUrl().endsWith("/MerchantChats_User");
            }
        });
        ((SwipeLayout) row.findViewById(R.id.swipelayout)).getSurfaceView().performClick();
        // Tapping the row's surface hides that row's dot at once, without waiting for the server.
        assertEquals(View.GONE, row.findViewById(R.id.merch_dot).getVisibility());

        // Builds the chat from the Intent the message centre started.
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        assertEquals("鲜果时光", ((TextView) chat.findViewById(R.id.title)).getText().toString());
        chat.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button opens the dialer with the merchant's number as a tel: URI.
        assertEquals("tel:13700000001", dial.getDataString());
        chat.findViewById(R.id.back).performClick();
        assertTrue(chat.isFinishing());

        // status 1 (read) hides the dot, status 0 shows it
        assertTrue(Host.idleUntil(() -> marked[0]));
        // Reopened only after the mark request has finished, so row 0 now comes back read while
        // row 1 stays unread.
        MMessageActivity again = openMessages();
        assertEquals(View.GONE, row(again.merchListView, 0).findViewById(R.id.merch_dot).getVisibility());
        assertEquals(View.VISIBLE, row(again.merchListView, 1).findViewById(R.id.merch_dot).getVisibility());
    }

    @Test
    public void deletingAChatReloadsTheList() throws Exception {
        newUser("13711000002");
        MMessageActivity messages = openMessages();
        // A new user starts with two chats.
        assertEquals(2, messages.merchListView.getAdapter().getCount());
        row(messages.merchListView, 0).findViewById(R.id.ll_delete).performClick();
        // Deleting the first chat reloads the list down to one, leaving the other chat first.
        assertTrue(Host.idleUntil(() -> messages.merchListView.getAdapter().getCount() == 1));
        assertEquals("老街小馆", title(row(messages.merchListView, 0)));
    }

    @Test
    public void merchantListOpensAMerchantAndDeletesItsMessages() throws Exception {
        newUser("13711000003");
        MMerchListActivity list = openMerchants(openMessages());
        // The merchant list shows three merchants, the first unread.
        assertEquals(3, list.merchlistview.getAdapter().getCount());
        View row = row(list.merchlistview, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.merch_dot).getVisibility());
        ((SwipeLayout) row.findViewById(R.id.swipelayout)).getSurfaceView().performClick();
        // The tap leaves the merchant's title and id in MMerchsDetailActivity's static fields.
        assertEquals(MMerchsDetailActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertEquals("鲜果时光", MMerchsDetailActivity.titleString);
        assertEquals("1", MMerchsDetailActivity.mid);

        row.findViewById(R.id.ll_delete).performClick();
        // Deleting the first merchant's messages reloads the list down to two.
        assertTrue(Host.idleUntil(() -> list.merchlistview.getAdapter().getCount() == 2));
        assertEquals("老街小馆", title(row(list.merchlistview, 0)));
    }

    @Test
    public void merchantMessagesByTimeOpenTheirPageAndGoToStore() throws Exception {
        newUser("13711000004");
        // MainActivity is built before the message screens; the last check reads
        // HomeActivity.getInstance().
        Robolectric.buildActivity(MainActivity.class).setup();
        MMessageActivity messages = openMessages();
        MMerchListActivity list = openMerchants(messages);
        ((SwipeLayout) row(list.merchlistview, 1).findViewById(R.id.swipelayout)).getSurfaceView().performClick();
        // Opens the second merchant's messages from the started Intent and waits for its list.
        MMerchsDetailActivity detail = Robolectric.buildActivity(MMerchsDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(Host.idleUntil(() -> detail.mListView.getAdapter() != null));
        assertEquals("老街小馆", detail.title.getText().toString());
        assertEquals(2, detail.mListView.getAdapter().getCount());
        View day = row(detail.mListView, 0);
        assertEquals("2024-05-03", ((TextView) day.findViewById(R.id.show_time)).getText().toString());
        ((LinearLayout) day.findViewById(R.id.m_listview)).getChildAt(0).performClick();
        // Tapping a message inside a day row opens MsgInfoActivity with that message's PID extra.
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(MsgInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("4", page.getStringExtra("PID"));

        detail.go_store.performClick();
        // The result is not checked here; the next assertion checks all three screens itself.
        Host.idleUntil(() -> list.isFinishing() && messages.isFinishing());
        assertTrue(detail.isFinishing() && list.isFinishing() && messages.isFinishing());
        // Go-to-store switches the static jid to the merchant's 2 and loads that portal page in
        // the home WebView.
        assertEquals("2", ShareKey.J_ID);
        WebView home = (WebView) HomeActivity.getInstance().findViewById(R.id.wv);
        assertEquals("http://h.portal.example/Index/index/jid/2.html", shadowOf(home).getLastLoadedUrl());
    }

    @Test
    public void systemMessagesKeepTheDefaultTitleOpenTheirLinkAndCountAsRead() throws Exception {
        newUser("13711000005");
        MMessageActivity messages = openMessages();
        assertEquals(View.VISIBLE, messages.interactive_dot.getVisibility());
        messages.rl_interactive.performClick();
        MSystemMessageAcitivity system = Robolectric.buildActivity(MSystemMessageAcitivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        assertTrue(Host.idleUntil(() -> system.mListView.getAdapter() != null));
        assertEquals("鲜淘快报", system.title.getText().toString());
        // System messages keep the default title and hide go_store.
        assertEquals(View.GONE, system.go_store.getVisibility());
        assertEquals(2, system.mListView.getAdapter().getCount());
        View day = row(system.mListView, 0);
        assertEquals("2024-05-05", ((TextView) day.findViewById(R.id.show_time)).getText().toString());
        ((LinearLayout) day.findViewById(R.id.m_listview)).getChildAt(0).performClick();
        // A system message opens its link in BackWebViewActivity through the Second_Level_Url
        // extra.
        Intent link = shadowOf(system).getNextStartedActivity();
        assertEquals(BackWebViewActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("http://api.example/Message/index/pid/7.html", link.getStringExtra("Second_Level_Url"));

        // After viewing, the system dot is cleared while the merchant dot stays.
        MMessageActivity again = openMessages();
        assertEquals(View.GONE, again.interactive_dot.getVisibility());
        assertEquals(View.VISIBLE, again.merch_dot.getVisibility());
    }

    /** Signs up a new user with the stub backend and signs it in, so its messages are its own. */
    private static void newUser(String mobile) throws Exception {
        // setDoOutput with a written body makes this a POST of the register form.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://h.shop.example/Api/mobile_register").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("username=" + mobile + "&password=123456&code=" + Host.sendCode(mobile)).getBytes(StandardCharsets.UTF_8));
        // Reading the whole reply makes sure registration is done before signIn.
        connection.getInputStream().readAllBytes();
        Host.signIn(mobile, "123456");
    }

    /** Opens the message centre from the home tab's message button and waits for its list. */
    private static MMessageActivity openMessages() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The home tab's top-right button starts the message centre.
        home.findViewById(R.id.btn_right_top).performClick();
        MMessageActivity messages = Robolectric.buildActivity(MMessageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The screen is returned only once its merchant list has an adapter.
        assertTrue(Host.idleUntil(() -> messages.merchListView.getAdapter() != null));
        return messages;
    }

    private static MMerchListActivity openMerchants(MMessageActivity messages) {
        // The merchant entry starts the list screen, which is built from that Intent and awaited
        // in the same way.
        messages.rl_merch.performClick();
        MMerchListActivity list = Robolectric.buildActivity(MMerchListActivity.class, shadowOf(messages).getNextStartedActivity()).setup().get();
        assertTrue(Host.idleUntil(() -> list.merchlistview.getAdapter() != null));
        return list;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row bound to current data, apart from
        // the ListView's on-screen children.
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(View row) {
        // Reads the merchant title shown in a row.
        return ((TextView) row.findViewById(R.id.merch_title)).getText().toString();
    }
}
