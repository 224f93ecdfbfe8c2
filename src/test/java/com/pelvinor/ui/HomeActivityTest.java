/*
 * Covers HomeActivity, the portal tab. Its start-up loads the portal page and fetches user info
 * and share text, and its message dot follows the stored push flag. Its WebViewClient routes links
 * by kind, and back goes back inside the page before asking to exit. It also checks that its
 * JavaScript interfaces answer the page, that its share popup hands text and link to each share
 * button, and that with no network a dialog points to Wi-Fi settings. start builds the activity
 * through its full lifecycle, and webView finds its WebView.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.pelvinor.view.MMessageActivity;
import com.android.pelvinor.view.NetWorkDialog;
import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.UiUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    private static WebView webView(HomeActivity home) {
        return home.findViewById(R.id.wv);
    }

    @Test
    public void startLoadsPortalSavesUserInfoUploadsClientIdOnceAndLoadsShareText() throws Exception {
        // A new user is registered with a fresh code from Host.sendCode, so the nickname and
        // balance asserted below belong to this new account.
        HttpURLConnection c = (HttpURLConnection) new URL("http://h.shop.example/Api/mobile_register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=13709000001&password=123456&code=" + Host.sendCode("13709000001")).getBytes(StandardCharsets.UTF_8));
        // Reading the reply completes the POST before signing in.
        c.getInputStream().readAllBytes();
        Host.signIn("13709000001", "123456");
        PreferenceUtil.putPreference(context, "push_cid", "cid-13709000001");
        // The static share link is cleared so that the wait below passes only once this start
        // fills it again.
        HomeActivity.customUrlInfo = "";

        HomeActivity home = start();

        // The page loaded is the one kept in the static loadWebUrl, under the portal's jid path.
        assertEquals(HomeActivity.loadWebUrl, shadowOf(webView(home)).getLastLoadedUrl());
        assertTrue(HomeActivity.loadWebUrl.startsWith("http://h.portal.example/Index/index1/jid/"));
        // User info, the client-id upload and the share text arrive separately, so the wait covers
        // all three together.
        assertTrue(Host.idleUntil(() -> PreferenceUtil.getPreferenceBoolean(context, "cidHaveUp", false)
                && "用户0001".equals(PreferenceUtil.getPreference(context, "_NickName"))
                && !HomeActivity.customUrlInfo.isEmpty()));
        assertEquals("0.00", PreferenceUtil.getPreference(context, "_Ubalance"));
        assertEquals("13709000001", PreferenceUtil.getPreference(context, "_PHONE"));
        assertTrue(HomeActivity.customUrl.startsWith("鲜果时光"));
        assertEquals("http://h.portal.example/Index/appdown/jid/1.html", HomeActivity.customUrlInfo);
    }

    @Test
    public void messageDotFollowsPushFlagAndButtonsOpenMessagesAndScan() {
        PreferenceUtil.putPreference(context, "push_flag", true);
        HomeActivity home = start();
        ImageView message = home.findViewById(R.id.btn_right_top);
        assertEquals(R.drawable.message_dot_icon, shadowOf(message.getDrawable()).getCreatedFromResId());

        // One click clears the flag, swaps back to the plain icon and opens the message screen.
        message.performClick();
        assertEquals(R.drawable.message_icon, shadowOf(message.getDrawable()).getCreatedFromResId());
        assertFalse(PreferenceUtil.getPreferenceBoolean(context, "push_flag", true));
        assertEquals(MMessageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.scan).performClick();
        assertEquals(MipcaActivityCapture.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linksRouteAndBackGoesBackInThePageThenAsksAgain() {
        HomeActivity home = start();
        WebView wv = webView(home);
        WebViewClient client = shadowOf(wv).getWebViewClient();

        String portal = "http://h.portal.example/Index/index/jid/2.html";
        // Portal links return false yet appear as the last URL loaded, so the client loads them
        // into the same view itself.
        assertFalse(client.shouldOverrideUrlLoading(wv, portal));
        assertEquals(portal, shadowOf(wv).getLastLoadedUrl());

        String goods = "http://h.shop.example/Index/goods/gid/1.html";
        // Shop goods links instead open a second-level page, with the link in Second_Level_Url.
        assertTrue(client.shouldOverrideUrlLoading(wv, goods));
        Intent second = shadowOf(home).getNextStartedActivity();
        assertEquals(SecondLevelPageActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(goods, second.getStringExtra("Second_Level_Url"));

        // Phone and apk links are handed out as ACTION_VIEW intents with the URL unchanged.
        for (String url : new String[] {"tel:13709000002", "http://h.portal.example/app.apk"}) {
            assertTrue(client.shouldOverrideUrlLoading(wv, url));
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }

        shadowOf(wv).setCanGoBack(true);
        // While the page can go back, back calls goBack once and is consumed. Once it can't, the
        // first press only shows a toast and the next one exits.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        shadowOf(wv).setCanGoBack(false);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        Host.assertExits(() -> home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void javascriptObjectsAnswerThePage() throws Exception {
        HomeActivity home = start();
        WebView wv = webView(home);
        assertEquals(2, ((HomeActivity.JS_Info_versionCode) shadowOf(wv).getJavascriptInterface("_WebView_JS_versionCode")).versionCode());
        assertEquals("1.0.1", ((HomeActivity.JsInfo) shadowOf(wv).getJavascriptInterface("_WebView_JS_Info")).VersionName());
        // The interface named UiUtil is the activity itself, so its width must agree with UiUtil
        // and its height with the display metrics.
        HomeActivity ui = (HomeActivity) shadowOf(wv).getJavascriptInterface("UiUtil");
        assertEquals(UiUtil.getScreenWidth(), ui.getScreenWidth());
        assertEquals(home.getResources().getDisplayMetrics().heightPixels, ui.getScreenHeight());
    }

    @Test
    public void shareButtonsHandTextAndLinkToEachPlatform() {
        HomeActivity home = start();
        String link = "http://h.portal.example/Index/appdown/jid/1.html";
        // A null first argument still opens the popup, and the share text holds the link after a
        // space.
        home.startShareUI(null, "鲜果时光 " + link, link);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());

        for (int id : new int[] {R.id.pyq, R.id.weixin, R.id.qq, R.id.qq_space, R.id.sina}) {
            popup.getContentView().findViewById(id).performClick();
        }
        // The test waits until both tags under assertion have logged before it reads any logs.
        assertTrue(Host.idleUntil(() -> !ShadowLog.getLogsForTag("QQShare").isEmpty()
                && !ShadowLog.getLogsForTag("QzoneShare").isEmpty()));
        // Two of the five clicks log under one tag, and the second of those ends with the share
        // text.
        assertEquals(2, ShadowLog.getLogsForTag("WXAPI").size());
        assertTrue(ShadowLog.getLogsForTag("WXAPI").get(1).msg.endsWith("鲜果时光 " + link));
        assertTrue(ShadowLog.getLogsForTag("QQShare").get(0).msg.contains("targetUrl=" + link));
        assertTrue(ShadowLog.getLogsForTag("QzoneShare").get(0).msg.contains("title=鲜果时光 "));
        // The last target logs the text followed by the link twice, then shows the install toast.
        assertTrue(ShadowLog.getLogsForTag("WeiboShareSDK").get(0).msg.endsWith("鲜果时光 " + link + " " + link));
        assertEquals("请安装微博客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTheHomeTabOpensWithTheNetworkDialog() {
        // A null active network makes the app treat itself as offline before the home tab starts.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HomeActivity home = Host.startHome();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetWorkDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.go).performClick();
        // The dialog's go button opens Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }
}
