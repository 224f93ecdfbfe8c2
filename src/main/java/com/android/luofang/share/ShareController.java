/*
 * Builds and sends share messages through the WeChat, QQ, Qzone and Weibo SDKs for one activity,
 * and copies text to the clipboard. The constructor registers the app with WeChat and Weibo and
 * makes the QQ and Qzone share objects from one Tencent instance, so it must run before any share
 * call. Every share method takes the same four arguments, but each platform takes a different
 * subset of them: both WeChat paths build their request in weixinReq and differ only in scene, QQ
 * and Qzone pack a Bundle, and Weibo sends text with an action link plus the stored token.
 */
package com.android.luofang.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvinor.application.AccessTokenKeeper;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Shares a title, link, image and description to WeChat (moments or a chat), QQ, Qzone and Weibo
 * for one activity, building each platform's message the way the platform's SDK takes it.
 */
public class ShareController {
	/**
	 * WeiBoLogin reads weiboAppId, REDIRECT_URL and SCOPE from here, so its sign-in and these
	 * shares use the same Weibo app settings.
	 */
	public static String weixinAppId = "YOUR_WECHAT_APP_ID";
	public static String tencentAppid = "YOUR_TENCENT_APP_ID";
	public static String weiboAppId = "YOUR_WEIBO_APP_KEY";
	// 微博oauth2.0授权回调地址
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * The Weibo permissions asked for, as one comma-separated string; the same value goes to
	 * shareWeibo's AuthInfo and to the SsoHandler in WeiBoLogin.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	private Activity activity;
	private IWXAPI weixinAPI;
	private QQShare mQqShare;
	private QzoneShare mQzoneShare;
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * Shared by shareToQQ and shareToQzone; its callbacks have empty bodies, so a QQ or Qzone
	 * share's result goes no further than here.
	 */
	private IUiListener qqListener = new IUiListener() {
		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onCancel() {
		}
	};

	public ShareController(Activity activity) {
		this.activity = activity;
		// The third argument false tells the WeChat factory not to check the app signature.
		weixinAPI = WXAPIFactory.createWXAPI(activity, weixinAppId, false);
		// Registering the app id lets WeChat accept the requests that sendReq sends later.
		weixinAPI.registerApp(weixinAppId);
		Tencent tencent = Tencent.createInstance(tencentAppid, activity);
		// QQ and Qzone share the one Tencent instance's token.
		mQqShare = new QQShare(activity, tencent.getQQToken());
		mQzoneShare = new QzoneShare(activity, tencent.getQQToken());
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, weiboAppId);
		// The Weibo API must be registered before sendRequest is called in shareWeibo.
		mWeiboShareAPI.registerApp();
	}

	public void sharePyq(String content, String url, String imgUrl, String description) {
		SendMessageToWX.Req req = weixinReq(content, url, description);
		// WXSceneTimeline posts to moments; shareWeixin leaves scene unset, so its request goes to
		// the SDK's default scene, a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		weixinAPI.sendReq(req);
	}

	public void shareWeixin(String content, String url, String imgUrl, String description) {
		weixinAPI.sendReq(weixinReq(content, url, description));
	}

	// A link goes as a web page titled with the content; without one the content goes as text.
	private SendMessageToWX.Req weixinReq(String content, String url, String description) {
		WXMediaMessage msg = new WXMediaMessage();
		// A url of null or "" sends content as plain text; any other url sends a web page whose
		// title is content.
		if (TextUtils.isEmpty(url)) {
			WXTextObject textObj = new WXTextObject();
			textObj.text = content;
			msg.mediaObject = textObj;
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			msg.mediaObject = webpage;
			msg.title = content;
		}
		// The description goes with both kinds of message.
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The current time in milliseconds serves as the transaction id so responses can be told
		// apart; two requests in the same millisecond get the same id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		return req;
	}

	public void shareToQQ(String content, String url, String imgUrl, String description) {
		Bundle qq = new Bundle();
		// Title, summary, target link and image link go under the QQShare keys the SDK reads.
		qq.putString(QQShare.SHARE_TO_QQ_TITLE, content);
		qq.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
		qq.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
		qq.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
		mQqShare.shareToQQ(activity, qq, qqListener);
	}

	public void shareToQzone(String content, String url, String imgUrl, String description) {
		Bundle qzone = new Bundle();
		qzone.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
				QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		qzone.putString(QzoneShare.SHARE_TO_QQ_TITLE, content);
		qzone.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, description);
		qzone.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
		// Qzone takes images as a list; a null imgUrl gives an empty list instead of a list
		// holding null.
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (imgUrl != null) {
			imageUrls.add(imgUrl);
		}
		qzone.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		mQzoneShare.shareToQzone(activity, qzone, qqListener);
	}

	public void shareWeibo(String content, String url, String imgUrl, String description) {
		// A missing Weibo app only brings up a hint here; the request below is still built and
		// sent.
		if (!mWeiboShareAPI.isWeiboAppInstalled()) {
			Toast.makeText(activity, "请安装微博客户端", Toast.LENGTH_SHORT).show();
		}
		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject textObject = new TextObject();
		// content is the post text and url its action link.
		textObject.text = content;
		textObject.actionUrl = url;
		weiboMessage.mediaObject = textObject;

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		AuthInfo authInfo = new AuthInfo(activity, weiboAppId, REDIRECT_URL, SCOPE);

		// The saved Weibo token, if any, goes with the request; token stays "" when
		// readAccessToken returns null.
		Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(activity);
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(activity, request, authInfo, token,
				new WeiboAuthListener() {
					@Override
					public void onWeiboException(WeiboException e) {
					}

					@Override
					public void onComplete(Bundle bundle) {
						// When the SDK authorises during the share, the new token is saved so the
						// next share can read it.
						AccessTokenKeeper.writeAccessToken(activity,
								Oauth2AccessToken.parseAccessToken(bundle));
					}

					@Override
					public void onCancel() {
					}
				});
	}

	/** Puts the text (title and link) on the clipboard and says so. */
	public void clipboard(Context context, String text, String imgUrl, String description) {
		// description becomes the clip's label and text its content.
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(description, text));
		Toast.makeText(context, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}
}
