/*
 * Exercises SecondLevelPageActivity's WebView page and its two JavaScript bridges. Helpers start
 * the activity with a Second_Level_Url or LINK extra. They call the _WebView_JS_Common handler
 * directly with the JSON a page would pass, then idle the main looper so any intent, toast or load
 * it posted has happened before assertions. Tests cover the token and version answers, which hosts
 * receive the token, login gating, PayTask results, store and chat launches, location listeners
 * tied to the activity's lifetime, sharing, and how the WebViewClient routes links to other
 * screens.
 */
package com.pelvinor.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.android.pelvinor.view.ChatCustomUI;
import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.NewMyWebViewActivity;
import com.pelvinor.ui.ShopAddressActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SecondLevelPageActivityTest {

    /**
     * ORDER holds the order page address with %s for fail or success, the page the activity is
     * expected to load after a payment result.
     */
    private static final String ORDER = "http://h.shop.example/Order/%s/oid/201605020001.html";

    /** A device's WebView ignores loadUrl(null), which onCreate makes when only LINK is given. */
    @Implements(WebView.class)
    public static class DeviceWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            // Dropping null keeps ShadowWebView from recording it, so a null load cannot become
            // the last loaded URL that linkLoadsWithTheUtoken reads.
            if (url != null) {
                super.loadUrl(url);
            }
        }
    }

    /**
     * PayTask's test result is set through a static hook, so it is cleared after each test; the
     * unpaid test relies on no result being set.
     */
    @After
    public void unpaid() {
        PayTask.setResultForTest(null);
    }

    private static SecondLevelPageActivity start(Intent intent) {
        return Robolectric.buildActivity(SecondLevelPageActivity.class, intent).setup().get();
    }

    private static SecondLevelPageActivity open(String url) {
        Context context = RuntimeEnvironment.getApplication();
        return start(new Intent(context, SecondLevelPageActivity.class).putExtra("Second_Level_Url", url));
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.wv);
    }

    /**
     * Calls the Common bridge's VersionName directly, as a page script would. It idles the main
     * looper before returning the answer, so intents, toasts and loads the handler posted have
     * happened.
     */
    private static String js(Activity page, String json) {
        SecondLevelPageActivity.JsHandler common = (SecondLevelPageActivity.JsHandler) shadowOf(webView(page))
                .getJavascriptInterface("_WebView_JS_Common");
        String answer = common.VersionName(json);
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    /**
     * Reads a private field by reflection. getDeclaredField looks only at the object's own class,
     * and a missing field fails the test as an AssertionError.
     */
    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Pops the next started intent and returns its class name; it throws if the page started
     * nothing.
     */
    private static String next(Activity page) {
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loadsItsUrlAndAnswersVersionTokenAndLocation() throws Exception {
        Host.signIn("13800000000", "123456");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9087);
        here.setLongitude(116.3975);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled with a last known fix, so the Info bridge can answer geolocation as
        // longitude then latitude joined by a comma, here 116.3975,39.9087.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        SecondLevelPageActivity page = open("http://h.shop.example/Index/goods/gid/1.html");

        assertEquals("http://h.shop.example/Index/goods/gid/1.html", shadowOf(webView(page)).getLastLoadedUrl());
        // On a shop page after signIn, getutoken answers the current token and getVersion the
        // app's version string.
        assertEquals(Constant.mUToken, js(page, "{\"type\":\"getutoken\"}"));
        assertEquals("1.0.1", js(page, "{\"type\":\"getVersion\"}"));
        SecondLevelPageActivity.JsInfo info = (SecondLevelPageActivity.JsInfo) shadowOf(webView(page))
                .getJavascriptInterface("_WebView_JS_Info");
        assertEquals("116.3975,39.9087", info.VersionName("geolocation"));
    }

    @Test
    @Config(shadows = DeviceWebView.class)
    public void linkLoadsWithTheUtoken() throws Exception {
        Host.signIn("13800000000", "123456");
        Context context = RuntimeEnvironment.getApplication();
        SecondLevelPageActivity page = start(new Intent(context, SecondLevelPageActivity.class)
                .putExtra("LINK", "http://h.shop.example/Index/index/jid/1.html"));
        assertEquals("http://h.shop.example/Index/index/jid/1.html?utoken=" + Constant.mUToken,
                shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void utokenGoesOnlyToPagesOfTheAppsOwnHosts() throws Exception {
        Host.signIn("13800000000", "123456");
        SecondLevelPageActivity page = open("http://h.portal.example/Index/goods/gid/1.html");
        WebView wv = webView(page);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // Not overriding lets the WebView go to the outside host, which becomes the current page.
        // From then on the bridge withholds the token: getutoken and login answer empty, login
        // starts nothing, enterstore appends an empty utoken and address passes an empty
        // _back_url.
        assertFalse(client.shouldOverrideUrlLoading(wv, "http://www.other.test/news.html"));
        assertEquals("", js(page, "{\"type\":\"getutoken\"}"));
        assertEquals("", js(page, "{\"type\":\"login\",\"linkurl\":\"http://www.other.test/news.html\"}"));
        assertNull(shadowOf(page).getNextStartedActivity());
        js(page, "{\"type\":\"enterstore\",\"url\":\"http://www.other.test/shop\"}");
        assertEquals("http://www.other.test/shop/utoken/", shadowOf(page).getNextStartedActivity().getStringExtra("LINK"));
        js(page, "{\"type\":\"address\",\"linkurl\":\"http://www.other.test/news.html\"}");
        assertEquals("", shadowOf(page).getNextStartedActivity().getStringExtra("_back_url"));
        // Passing a shop page through the client restores the token answer, so the check follows
        // the latest URL the client saw, not the URL the activity was opened with.
        client.shouldOverrideUrlLoading(wv, "http://h.shop.example/Index/goods/gid/2.html");
        assertEquals(Constant.mUToken, js(page, "{\"type\":\"getutoken\"}"));
    }

    @Test
    public void loginAndAddressAskForLoginOnlyWithoutUtoken() throws Exception {
        SecondLevelPageActivity page = open("http://h.shop.example/Index/goods/gid/1.html");
        // Until this test signs in, login answers empty and opens WXEntryActivity with linkurl as
        // _back_url, and address likewise sends the user to WXEntryActivity.
        assertEquals("", js(page, "{\"type\":\"login\",\"linkurl\":\"http://h.shop.example/cart\"}"));
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("http://h.shop.example/cart", login.getStringExtra("_back_url"));
        js(page, "{\"type\":\"address\",\"linkurl\":\"http://h.shop.example/cart\"}");
        assertEquals(WXEntryActivity.class.getName(), next(page));

        Host.signIn("13800000000", "123456");
        // After signIn, login answers the token and starts nothing, which the final assertNull
        // confirms once the single ShopAddressActivity intent has been popped.
        assertEquals(Constant.mUToken, js(page, "{\"type\":\"login\",\"linkurl\":\"http://h.shop.example/cart\"}"));
        js(page, "{\"type\":\"address\",\"linkurl\":\"http://h.shop.example/cart\"}");
        Intent address = shadowOf(page).getNextStartedActivity();
        assertEquals(ShopAddressActivity.class.getName(), address.getComponent().getClassName());
        assertEquals("http://h.shop.example/cart", address.getStringExtra("_back_url"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void unpaidOrderToastsFailureAndLoadsFailUrl() throws Exception {
        Host.signIn("13800000000", "123456");
        SecondLevelPageActivity page = open("http://h.shop.example/Order/pay/oid/201605020001.html");
        js(page, "{\"type\":\"pay\",\"order_id\":\"201605020001\"}");
        String fail = String.format(ORDER, "fail");
        // With no PayTask result set, paying ends in failure: the page loads the fail address,
        // which the test waits for, and shows the failure toast.
        assertTrue(Host.idleUntil(() -> fail.equals(shadowOf(webView(page)).getLastLoadedUrl())));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderTellsTheServerAndLoadsSuccessUrl() throws Exception {
        Host.signIn("13800000000", "123456");
        // With this canned PayTask result, the test waits both for the success page and for a
        // toast whose text contains "paid":"1".
        PayTask.setResultForTest("resultStatus={9000};result={out_trade_no=\"201605020001\"&success=\"true\"};memo={}");
        SecondLevelPageActivity page = open("http://h.shop.example/Order/pay/oid/201605020001.html");
        js(page, "{\"type\":\"pay\",\"order_id\":\"201605020001\"}");
        assertTrue(Host.idleUntil(() -> String.format(ORDER, "success").equals(shadowOf(webView(page)).getLastLoadedUrl())
                && String.valueOf(ShadowToast.getTextOfLatestToast()).contains("\"paid\":\"1\"")));
    }

    @Test
    public void pageCallsOpenStoreChatAndCloseTheScreen() throws Exception {
        Host.signIn("13800000000", "123456");
        SecondLevelPageActivity page = open("http://h.shop.example/Index/goods/gid/1.html");

        // enterstore opens NewMyWebViewActivity with url plus /utoken/ and the token as LINK.
        js(page, "{\"type\":\"enterstore\",\"url\":\"http://h.shop.example/Index/shop/sid/1\"}");
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals(NewMyWebViewActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("http://h.shop.example/Index/shop/sid/1/utoken/" + Constant.mUToken, store.getStringExtra("LINK"));

        // type 1 opens the chat screen and leaves the merchant's name and tel in ChatCustomUI's
        // static fields.
        js(page, "{\"type\":\"1\",\"mhid_open\":\"merchant_1\",\"name\":\"鲜果时光\",\"tel\":\"13700000001\"}");
        assertEquals("com.alibaba.mobileim.ChattingActivity", next(page));
        assertEquals("鲜果时光", ChatCustomUI.username);
        assertEquals("13700000001", ChatCustomUI.mobile);

        // redirect with data userindex closes the page.
        js(page, "{\"type\":\"redirect\",\"data\":\"userindex\"}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void withGpsOffTheLocationUpdatesStopWhenThePageCloses() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, a location listener is still expected to be registered, and the full
        // pause, stop and destroy sequence must remove every listener.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<SecondLevelPageActivity> page = Robolectric.buildActivity(SecondLevelPageActivity.class,
                new Intent().putExtra("Second_Level_Url", "http://h.shop.example/Index/goods/gid/1.html")).setup();
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        page.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void inviteWithoutAShareLinkShowsNoPopup() {
        String jid = ShareKey.J_ID;
        // J_ID is swapped only while the page is built and then restored for later tests. jid 99
        // leaves the private customUrl empty, and invite then shows no popup.
        ShareKey.J_ID = "99";
        SecondLevelPageActivity page = open("http://h.shop.example/Index/index/jid/99.html");
        ShareKey.J_ID = jid;
        assertTrue(Host.idleUntil(() -> "".equals(field(page, "customUrl"))));
        js(page, "{\"type\":\"invite\"}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void shareGoodShowsThePopupWithTitleLinkAndImage() throws Exception {
        Host.signIn("13800000000", "123456");
        SecondLevelPageActivity page = open("http://h.shop.example/Index/goods/gid/1.html");
        js(page, "{\"type\":\"sharegood\",\"gid\":\"1\"}");
        assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.qq_space).performClick();
        String shared = ShadowLog.getLogsForTag("QzoneShare").get(0).msg;
        assertTrue(shared.contains("title=精品荔枝礼盒"));
        assertTrue(shared.contains("targetUrl=http://h.shop.example/Index/goods/gid/1/jid/1.html"));
        assertTrue(shared.contains("imageUrl=[http://api.example/img/goods_1.png]"));
    }

    @Test
    public void homeLinksFinishUserCentreLinksReturnAndBackGoesBack() {
        SecondLevelPageActivity page = open("http://h.shop.example/Index/goods/gid/1.html");
        WebView wv = webView(page);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        // With canGoBack true, the back key is consumed by going back once in the WebView instead
        // of finishing the page.
        shadowOf(wv).setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // A /User/ link is intercepted: the page sets RESULT_OK with a MyActivity intent carrying
        // the link as URL, then finishes.
        assertTrue(client.shouldOverrideUrlLoading(wv, "http://h.shop.example/User/index/uid/1.html"));
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("http://h.shop.example/User/index/uid/1.html", shadowOf(page).getResultIntent().getStringExtra("URL"));
        assertEquals(MyActivity.class.getName(), shadowOf(page).getResultIntent().getComponent().getClassName());
        assertTrue(page.isFinishing());

        SecondLevelPageActivity other = open("http://h.shop.example/Index/goods/gid/2.html");
        WebView otherWv = webView(other);
        // A portal home link is intercepted too and closes the page.
        assertTrue(shadowOf(otherWv).getWebViewClient().shouldOverrideUrlLoading(otherWv, "http://h.portal.example/Index/index/jid/1.html"));
        assertTrue(other.isFinishing());
    }
}
