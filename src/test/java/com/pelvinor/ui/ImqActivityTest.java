/*
 * Robolectric tests drive ImqActivity, the chat list, through its lifecycle: signing in from the
 * signed-out prompt through a login result, reloading when a LOGIN_ACTION broadcast arrives while
 * paused, a reload that fails with the network down, closing while offline, leaving on a double
 * back press, and opening a ChattingActivity for a row. Most tests sign in through Host and then
 * poll with Host.idleUntil until asynchronous results reach the adapter, the toast or the dialog.
 * loginReceivers counts the broadcast receivers for LOGIN_ACTION, so a test can check that exactly
 * one stays registered across pause and resume and that none remain after destroy.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImqActivityTest {

    @Test
    public void signingInFromTheListLoadsTheChatsAndALoginChangeReloadsThem() throws Exception {
        // An empty user token before setup makes the activity start signed out, which is why the
        // no-login prompt is expected to be visible.
        Constant.mUToken = "";
        ActivityController<ImqActivity> controller = Robolectric.buildActivity(ImqActivity.class).setup();
        ImqActivity imq = controller.get();
        assertEquals(View.VISIBLE, imq.tv_no_login.getVisibility());
        imq.tv_no_login.performClick();
        ShadowActivity.IntentForResult login = shadowOf(imq).getNextStartedActivityForResult();
        assertEquals(WXEntryActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(ImqActivity.REQUEST_CODE_LOGIN, login.requestCode);

        Host.signIn("13800000000", "123456");
        // Signing in before the result is delivered lets the reload that follows the login result
        // find a user token, so the adapter can fill to five rows.
        shadowOf(imq).receiveResult(login.intent, Activity.RESULT_OK, null);
        assertTrue(Host.idleUntil(() -> imq.mAdapter.getCount() == 5));
        assertEquals(View.GONE, imq.tv_no_login.getVisibility());
        assertEquals("鲜果时光", imq.mAdapter.getItem(0).getName());
        assertEquals("鲜果时光天安门店", imq.mAdapter.getItem(1).getName());
        assertEquals("小明", PreferenceUtil.getPreference(imq, "_NickName"));
        assertEquals(1, loginReceivers(imq));

        // The broadcast is sent while the screen is paused, and the new list is only expected
        // after resume; idling the main looper delivers the broadcast before resume runs.
        controller.pause();
        Host.signIn("13900000000", "654321");
        imq.sendBroadcast(new Intent(ImqActivity.LOGIN_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        controller.resume();
        assertTrue(Host.idleUntil(() -> "老街小馆".equals(imq.mAdapter.getItem(0).getName())));
        // A count that is still one after pause and resume shows that resuming does not register a
        // second receiver.
        assertEquals(1, loginReceivers(imq));
        controller.pause().stop().destroy();
        assertEquals(0, loginReceivers(imq));
    }

    @Test
    public void aReloadThatCannotReachTheServerClosesTheLoadingDialogAndSaysSo() throws Exception {
        Host.signIn("13800000000", "123456");
        ActivityController<ImqActivity> controller = Robolectric.buildActivity(ImqActivity.class).setup();
        ImqActivity imq = controller.get();
        assertTrue(Host.idleUntil(() -> imq.mAdapter.getCount() == 5));
        controller.pause();
        imq.sendBroadcast(new Intent(ImqActivity.LOGIN_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Only the resume runs with the network down, so the first load at setup has already
        // succeeded and the failure comes from the reload the broadcast asked for.
        Host.withNetworkDown(() -> {
            controller.resume();
            assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求失败"));
        // The loading dialog opened for the reload must be dismissed on failure as well as on
        // success.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aListOpenedOfflineCanBeClosed() {
        // With no active network info the device looks offline during creation; the test passes as
        // long as the whole lifecycle runs without throwing.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(ImqActivity.class).setup().pause().stop().destroy();
    }

    /**
     * Asks the application's shadow which receivers would get a LOGIN_ACTION intent, so the count
     * covers receivers registered through the activity.
     */
    private static int loginReceivers(ImqActivity imq) {
        return shadowOf(imq.getApplication()).getReceiversForIntent(new Intent(ImqActivity.LOGIN_ACTION)).size();
    }

    @Test
    public void backTwiceExits() {
        ImqActivity imq = Robolectric.buildActivity(ImqActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only warns with a toast and leaves the activity running.
        imq.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(imq.isFinishing());
        // The second press within the warning period is expected to exit, and Host.assertExits
        // checks that; afterwards the activity is finishing.
        Host.assertExits(() -> imq.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(imq.isFinishing());
    }

    @Test
    public void tappingARowOpensTheChatWithThatRowsUser() throws Exception {
        Host.signIn("13800000000", "123456");
        // ImqActivity is reached through the contact entry on the My tab, so its intent carries
        // whatever MyActivity puts into it.
        MyActivity my = MyActivityTest.openMyTab().get();
        my.findViewById(R.id.layout_contact).performClick();
        ImqActivity imq = Robolectric.buildActivity(ImqActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        assertTrue(Host.idleUntil(() -> imq.mAdapter.getCount() == 5));

        // Each row gives, for list positions 0 and 1, the expected userId extra, the chat screen's
        // title and the dial URI that its call button starts.
        String[][] rows = {{"merchant_1", "鲜果时光", "tel:13700000001"}, {"merchant_1_1", "鲜果时光天安门店", "tel:010-65000001"}};
        for (int i = 0; i < rows.length; i++) {
            // A null view is accepted here; position and id are both i, which is all the item
            // listener needs to choose the row.
            imq.list_imq.performItemClick(null, i, i);
            Intent intent = shadowOf(imq).getNextStartedActivity();
            assertEquals(rows[i][0], intent.getStringExtra("userId"));
            ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, intent).setup().get();
            assertEquals(rows[i][1], ((TextView) chat.findViewById(R.id.title)).getText().toString());
            chat.findViewById(R.id.call).performClick();
            assertEquals(rows[i][2], shadowOf(chat).getNextStartedActivity().getDataString());
        }
    }
}
