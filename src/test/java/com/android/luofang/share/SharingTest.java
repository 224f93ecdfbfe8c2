/*
 * Robolectric tests of the share flows. The first test opens the share popup from TianjiaActivity,
 * puts recorders in place of the controller's WeChat, QQ, Qzone and Weibo handles, clicks each
 * platform button and checks the title, link, image and summary of every outgoing request in click
 * order. The other tests call SecondLevelPageActivity's JavaScript bridge with invite and
 * sharegood messages, then check the link that reaches ShareManager and the text copied to the
 * clipboard. Private fields are reached by reflection, searching up the superclass chain, and the
 * popup is always the latest PopupWindow that Robolectric recorded.
 */
package com.android.luofang.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.base.ParentActivity;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.manager.ShareManager;
import com.pelvinor.ui.TianjiaActivity;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK handles are swapped for recorders to read the messages the app builds. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * Every recorder appends to this one list, so its indexes follow click order. JUnit builds a
     * new instance per test, so each test starts with it empty.
     */
    private final List<Object> sent = new ArrayList<Object>();

    @Test
    public void eachPlatformGetsTitleLinkImageAndDescription() {
        // The expected link and logo below both carry 53, which comes from this static jid set
        // before the activity is built.
        ShareKey.J_ID = "53";
        TianjiaActivity menu = Robolectric.buildActivity(TianjiaActivity.class).setup().get();
        String title = "城市生活馆，身边的生活服务";
        // The share button is clicked only after the static customUrlInfo holds the title, so the
        // shared data is the loaded data.
        assertTrue(Host.idleUntil(() -> title.equals(TianjiaActivity.customUrlInfo)));
        menu.findViewById(R.id.tianjia_fenxiang).performClick();
        // The handles are swapped after the share click and before any popup button, so every
        // request lands in sent.
        Object controller = get(menu, "shareController");
        set(controller, "weixinAPI", weixin());
        set(controller, "mQqShare", new QQShare(menu, null) {
            @Override
            public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
                // Records the params Bundle in place of calling the QQ SDK.
                sent.add(params);
            }
        });
        set(controller, "mQzoneShare", new QzoneShare(menu, null) {
            @Override
            public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
                // Records the Qzone Bundle the same way.
                sent.add(params);
            }
        });
        set(controller, "mWeiboShareAPI", weibo());
        View popup = popup();
        // The click order fixes the indexes in sent: 0 pyq, 1 weixin, 2 qq, 3 qq_space, 4 sina.
        for (int id : new int[] {R.id.pyq, R.id.weixin, R.id.qq, R.id.qq_space, R.id.sina}) {
            popup.findViewById(id).performClick();
        }

        String link = "http://h.appvendor.example/Index/appdown/jid/53.html";
        String img = "http://api.example/img/logo_53.png";
        // Only the scene tells the two WeChat requests apart: the first is the timeline scene and
        // the second scene 0.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) sent.get(0)).scene);
        assertEquals(0, ((SendMessageToWX.Req) sent.get(1)).scene);
        // Both WeChat requests must carry the same title, page link and description.
        for (Object req : sent.subList(0, 2)) {
            assertWeixinPage((SendMessageToWX.Req) req, title, link);
            assertEquals("赶快分享吧！", ((SendMessageToWX.Req) req).message.description);
        }
        Bundle qq = (Bundle) sent.get(2);
        // QQ receives the title, target URL, a single image URL and the summary as separate Bundle
        // strings.
        assertEquals(Arrays.asList(title, link, img, "赶快分享吧！"), Arrays.asList(qq.getString(QQShare.SHARE_TO_QQ_TITLE),
                qq.getString(QQShare.SHARE_TO_QQ_TARGET_URL), qq.getString(QQShare.SHARE_TO_QQ_IMAGE_URL),
                qq.getString(QQShare.SHARE_TO_QQ_SUMMARY)));
        Bundle qzone = (Bundle) sent.get(3);
        assertEquals(Arrays.asList(title, link, "赶快分享吧！"), Arrays.asList(qzone.getString(QzoneShare.SHARE_TO_QQ_TITLE),
                qzone.getString(QzoneShare.SHARE_TO_QQ_TARGET_URL), qzone.getString(QzoneShare.SHARE_TO_QQ_SUMMARY)));
        // Qzone takes its images as a string ArrayList, here holding only the logo URL.
        assertEquals(Arrays.asList(img), qzone.getStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL));
        // Weibo gets a text object with the title as text and the link as actionUrl; its image is
        // not checked.
        TextObject text = (TextObject) ((SendMessageToWeiboRequest) sent.get(4)).message.mediaObject;
        assertEquals(title, text.text);
        assertEquals(link, text.actionUrl);
    }

    @Test
    public void inviteSharesTheActiveShareLinkThroughShareManager() {
        ShareKey.J_ID = "1";
        SecondLevelPageActivity page = secondLevelPage();
        // The invite is sent only once the page's customUrl field has been set.
        assertTrue(Host.idleUntil(() -> get(page, "customUrl") != null));
        // Calls the JS interface directly with an invite message, as the page script would.
        javascript(page, "{\"type\":\"invite\"}");
        String link = "http://h.shareapp.example/Index/appdown/jid/1/av_id/19.html";
        // After the invite, the static ParentActivity.shareUrl must hold the jid 1 link with its
        // av_id. Only then is the WeChat handle on the ShareManager singleton's controller
        // swapped.
        assertTrue(Host.idleUntil(() -> link.equals(ParentActivity.shareUrl)));
        set(get(ShareManager.getInstance(), "shareController"), "weixinAPI", weixin());
        popup().findViewById(R.id.weixin).performClick();
        // For an invite, the WeChat title is the fixed text, a space, and then the link.
        assertWeixinPage((SendMessageToWX.Req) sent.get(0), "鲜果时光，新鲜水果当日达 " + link, link);
    }

    @Test
    public void sharegoodPopupCopiesTitleAndLink() {
        SecondLevelPageActivity page = secondLevelPage();
        // A sharegood message with gid 2 makes the page open a popup, which is awaited before
        // clicking copy.
        javascript(page, "{\"type\":\"sharegood\",\"gid\":\"2\"}");
        assertTrue(Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        popup().findViewById(R.id.copyContent).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the goods title followed directly by its link, with no separator.
        assertEquals("铜锅涮肉双人餐http://h.shop.example/Index/goods/gid/2/jid/2.html",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * A mediaObject that is not a WXWebpageObject fails here with ClassCastException.
     */
    private static void assertWeixinPage(SendMessageToWX.Req req, String title, String link) {
        assertEquals(title, req.message.title);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    /**
     * setup() runs the activity through create, start and resume with the Second_Level_Url extra
     * already in its Intent.
     */
    private static SecondLevelPageActivity secondLevelPage() {
        Intent intent = new Intent().putExtra("Second_Level_Url", "http://h.shop.example/Index/index/jid/1.html");
        return Robolectric.buildActivity(SecondLevelPageActivity.class, intent).setup().get();
    }

    /**
     * Takes the object registered under _WebView_JS_Common from the WebView shadow and calls
     * VersionName on it, skipping any JavaScript.
     */
    private static void javascript(SecondLevelPageActivity page, String json) {
        WebView wv = (WebView) page.findViewById(R.id.wv);
        ((SecondLevelPageActivity.JsHandler) shadowOf(wv).getJavascriptInterface("_WebView_JS_Common")).VersionName(json);
    }

    /**
     * Throws NullPointerException if no popup has been shown yet, so callers open one first.
     */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * registerApp reports success, and sendReq records the request and returns false.
     */
    private IWXAPI weixin() {
        return new IWXAPI() {
            public boolean registerApp(String appId) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                sent.add(req);
                return false;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                return false;
            }
        };
    }

    /**
     * Reports the Weibo app as installed and registered; sendRequest only records the request.
     */
    private IWeiboShareAPI weibo() {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return true;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }

            public boolean isWeiboAppInstalled() {
                return true;
            }

            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request, AuthInfo authInfo,
                    String token, WeiboAuthListener listener) {
                sent.add(request);
                return false;
            }
        };
    }

    /**
     * Starts at the runtime class and climbs superclasses until a declared field with this name is
     * found, then makes it accessible. If no class declares it, getSuperclass of Object gives null
     * and the next lookup throws NullPointerException.
     */
    private static Field field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
    }

    /**
     * IllegalAccessException is wrapped in AssertionError, so callers need no throws clause and
     * the test fails plainly.
     */
    private static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The same lookup as get, writing the value into the owner's field.
     */
    private static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
