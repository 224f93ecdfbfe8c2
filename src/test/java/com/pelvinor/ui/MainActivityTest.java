/*
 * Tests MainActivity, the tab host: four radio buttons select four tab tags and content
 * activities, the plus button shows a ShareMenuDialog, refresh returns to the home tab and loads a
 * rewritten link into HomeActivity's WebView while the scan is recorded on the server, and the
 * bottom bar collapses and comes back. currentTab reads the intent behind the selected tab spec,
 * which a test can pass to Robolectric to build that tab's activity. post sends a form body over
 * HttpURLConnection and returns the reply as UTF-8 text.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.android.pelvinor.view.CartActivity;
import com.android.pelvinor.view.ShareMenuDialog;
import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.UiUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Robolectric does not start tab content by itself, so the intent is read from the shadow of
     * the current tab spec.
     */
    private static Intent currentTab(MainActivity main) {
        return shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
    }

    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With doOutput set, HttpURLConnection sends the request as a POST once the body is
        // written; reading the input stream completes the exchange.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void radioButtonsSwitchTheFourTabsAndNaviInitGoesThroughBaidu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The three arrays run in parallel, and the order ends on the home button so the loop
        // leaves the host on its first tab.
        int[] buttons = {R.id.radiobtn_2, R.id.radiobtn_3, R.id.radiobtn_4, R.id.radiobtn_1};
        Class<?>[] screens = {CategoryActivity.class, CartActivity.class, MyActivity.class, HomeActivity.class};
        String[] tags = {"scan_tab", "near_tab", "my_tab", "home_tab"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
            assertEquals(screens[i].getName(), currentTab(main).getComponent().getClassName());
        }
        // The logs under tag GAO must show both the engine-start failure and the key-check
        // failure, proving that navigation setup was attempted during creation.
        assertTrue(ShadowLog.getLogsForTag("GAO").stream().anyMatch(l -> l.msg.equals("HomeActivity:初始化引擎失败")));
        assertTrue(ShadowLog.getLogsForTag("GAO").stream().anyMatch(l -> l.msg.startsWith("key校验失败")));
    }

    @Test
    public void plusOpensTheShareMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tianjia).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareMenuDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void refreshSelectsHomeReloadsItAndRecordsTheScan() throws Exception {
        // A freshly registered account, using a code obtained from Host.sendCode, gives the scan
        // record a user of its own.
        post("http://api.example/Api/mobile_register", "username=13707000001&password=777777&jid=2&code=" + Host.sendCode("13707000001"));
        Host.signIn("13707000001", "777777");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // HomeActivity is built from the home tab's intent so the WebView that refresh loads into
        // exists.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, currentTab(main)).setup().get();
        // Moving to another tab first shows that refresh itself selects the home tab.
        main.findViewById(R.id.radiobtn_2).performClick();
        String link = "http://h.shop.example/Index/index/jid/2.html";

        main.refresh(link);
        assertTrue(((RadioButton) main.findViewById(R.id.radiobtn_1)).isChecked());
        assertEquals("home_tab", main.getTabHost().getCurrentTabTag());
        // The loaded URL keeps the link's path but has a different host, so refresh rewrites the
        // host before loading.
        assertEquals("http://h.portal.example/Index/index/jid/2.html",
                shadowOf((WebView) home.findViewById(R.id.wv)).getLastLoadedUrl());
        String uid = PreferenceUtil.getPreference(main, "_u_id");
        // The scan is recorded asynchronously, so the server's history is polled, and any failed
        // request counts as not yet recorded.
        assertTrue(Host.idleUntil(() -> {
            try {
                return post("http://h.mall.example/Api/ScanHisList", "uid=" + uid).contains(link);
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void bottomTabHidesAndShowsAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View bar = main.findViewById(R.id.radio_group);
        main.hideBottomTab();
        // Hiding shrinks the bar to 1 dp converted to pixels instead of removing it; showing sets
        // WRAP_CONTENT again.
        assertEquals(UiUtil.dip2px(1.0F), bar.getLayoutParams().height);
        main.showBottomTab();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, bar.getLayoutParams().height);
    }
}
