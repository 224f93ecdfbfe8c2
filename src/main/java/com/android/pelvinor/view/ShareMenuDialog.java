/*
 * Shows a full-screen dialog, anchored to the bottom, over the last tracked activity, with two
 * actions: opening a share panel and launching a scan screen. On construction it inflates the
 * layout and wires the buttons. It also registers the Weibo share API and sends a GET request
 * whose reply replaces the static share title, link and image. The share panel is a PopupWindow
 * whose buttons pass those values to a ShareController that is built on first use. The share
 * fields are static and shared by every instance, so a share opened before the request returns
 * uses the defaults.
 */
package com.android.pelvinor.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.luofang.share.ShareController;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.application.AccessTokenKeeper;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MipcaActivityCapture;
import com.pelvinor.util.MD5;
import com.pelvinor.util.MainUtils;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.volley.StringRequestGet;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMenuDialog extends Dialog implements View.OnClickListener {
	ImageView image_qixiao;
	private RelativeLayout tianjia;
	LinearLayout fenxiang, saoma;
	/**
	 * Holds the share panel currently shown, if any, so startShareUI can dismiss it before
	 * building a new one and the panel's own handlers can close it.
	 */
	PopupWindow popupWindow_top_shake = null;
	private LinearLayout pyq, weixin, qq, qq_space, sina;
	private Button shareCancel;
	private IWXAPI weixinAPI = null;
	private String weixinAppId = ShareController.weixinAppId;// 替换为微信开放平台申请的APPID
	private IWeiboShareAPI mWeiboShareAPI = null;
	public QzoneShare mQzoneShare;
	private Activity context;
	public QQShare mQqShare;
	/**
	 * Static, so the handle created by initShare is shared by all dialogs and outlives this one.
	 */
	public static Tencent mTencent;
	public static String tencentAppid = ShareController.tencentAppid;// 替换为QQ空间应用的APPID
	private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;
	private TextView mTokenText;
	private SsoHandler mSsoHandler;
	private static String weiboAppId = ShareController.weiboAppId;// 替换为新浪微博开放平台申请的APPID
	private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	/**
	 * Comma-separated permission list passed to AuthInfo in initShare.
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	/**
	 * Default share link, title and image; onResponse in getCustomString overwrites all three when
	 * the server answers with errcode "0" and non-empty data.
	 */
	public static String customUrl = "http://h.cloudshare.example/Index/appdown/jid/"
			+ ShareKey.J_ID + "/v/1453172909.html";// 替换为自定义
	public static String customUrlInfo = "示例云";// 自定义标题
	public static String customImg = "http://www.cloudshare.example//Public/Upload/2015-11-16/56498c881b11f.png";

	/**
	 * Created on the first startShareUI call and reused by later panels of this dialog.
	 */
	private ShareController shareController;

	/**
	 * Set by createCameraIntent to the file the camera app is asked to write.
	 */
	private String mCameraFilePath;
	private static final int FILECHOOSER_RESULTCODE = 1;
	private ValueCallback<Uri> mUploadMessage;

	/**
	 * The dialog and the field context both use the activity ZActivityManager reports last.
	 * context must be assigned before init, because init uses it to inflate the layout and read
	 * preferences.
	 */
	public ShareMenuDialog() {
		super(ZActivityManager.getInstance().getLastActivity(),
				R.style.Basedialog);
		context = ZActivityManager.getInstance().getLastActivity();
		init();
	}

	/**
	 * findViewById only finds the views after addContentView has attached the inflated layout, so
	 * that call must come first. The content is sized to the full display as reported by
	 * getSreeenParam.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.activity_tianjia, null,
				false);
		int[] Param = getSreeenParam();
		addContentView(mMenuView, new LinearLayout.LayoutParams(Param[0],
				Param[1]));
		image_qixiao = (ImageView) findViewById(R.id.image_qixiao);
		tianjia = (RelativeLayout) findViewById(R.id.tianjia1);
		fenxiang = (LinearLayout) findViewById(R.id.tianjia_fenxiang);
		saoma = (LinearLayout) findViewById(R.id.tianjia_saoma);
		image_qixiao.setOnClickListener(this);
		fenxiang.setOnClickListener(this);
		saoma.setOnClickListener(this);
		getCustomString();
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(
				ZActivityManager.getInstance().getLastActivity(), weiboAppId);
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Returns {width, height} in pixels, in that order, read from the default display through the
	 * application-level WindowManager.
	 */
	public int[] getSreeenParam() {
		int[] Param = new int[2];
		WindowManager wm = (WindowManager) MyApplication.getInstance()
				.getSystemService(android.content.Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		Param[0] = width;
		Param[1] = height;

		return Param;
	}

	/**
	 * The isShowing guard stops a second show call from replaying the enter animation. Window
	 * gravity and animation are set before show so they apply to this appearance, and touches
	 * outside do not close the dialog.
	 */
	public void showDiaglog() {
		if (!isShowing()) {
			Window dialogWindow = this.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			dialogWindow.setWindowAnimations(R.style.menuDialogshowStyle);
			this.setCanceledOnTouchOutside(false);
			this.show();
		}
	}

	@Override
	public void onClick(View v) {
		// The share case reads the static custom fields at click time, so values fetched after
		// construction are used if the request has finished by then.
		switch (v.getId()) {
		case R.id.tianjia_fenxiang:
			startShareUI(v, customUrlInfo, customUrl, customImg);

			break;
		case R.id.tianjia_saoma:
			ZActivityManager
					.getInstance()
					.getLastActivity()
					.startActivity(
							new Intent(ZActivityManager.getInstance()
									.getLastActivity(), MipcaActivityCapture.class));
			break;
		case R.id.image_qixiao:
			this.dismiss();
			break;

		default:
			break;
		}
	}

	// 获取分享动态的链接，标题，图片
	private void getCustomString() {
		// Request signing: expiretime is now plus 150 ms as decimal text, and key is the MD5 of
		// Constant.token followed by that text. For example, with a clock of 1000 ms, expiretime
		// is "1150" and key is MD5(token + "1150").
		String expiretime, key;
		String ID = UUID.randomUUID().toString();
		MD5.getMD5String(ID);

		// 进app判断是否第一次进入
		boolean isFirst = PreferenceUtil.getPreferenceBoolean(context,
				"Key_Is_First", true);

		if (!isFirst) {
			// 不是第一次进app，就取本地的
			PreferenceUtil.getPreference(context, "Key_VCID");
		}

		// The same expiretime string is hashed into key and sent as its own parameter, so the two
		// must stay built from one value.
		expiretime = Long.toString(System.currentTimeMillis() + 150);
		key = Constant.token + expiretime;
		key = MD5.getMD5String(key);
		Map<String, Object> parasMap = new HashMap<String, Object>();
		parasMap.put("key", key);
		parasMap.put("expiretime", expiretime);
		parasMap.put("jid", ShareKey.J_ID);
		String UrlString = "http://h.cloudshare.example/Api/ShareData/type/download?";
		// UrlParser joins the base URL and the map of key, expiretime and jid into one GET URL.
		String url = UrlParser.getCompleteUrl(UrlString, parasMap);

		StringRequestGet getRequest = new StringRequestGet(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							// getString throws JSONException when errcode, errmsg or data is
							// missing. That is caught below, leaving the three share fields
							// unchanged.
							JSONObject jsonObject = new JSONObject(response);
							String errorCode = jsonObject.getString("errcode");
							String errmsg = jsonObject.getString("errmsg");
							String data = jsonObject.getString("data");
							// All three fields are replaced only on success, and only while the
							// data object also has img, linkurl and title; if it lacks one, the
							// assignments made before it are kept.
							if (errorCode.equals("0") && !TextUtils.isEmpty(data)) {
								JSONObject dataJO = new JSONObject(data);
								customImg = dataJO.getString("img");
								customUrl = dataJO.getString("linkurl");
								customUrlInfo = dataJO.getString("title");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request is only logged, so the defaults stay in use.
						Log.i("ShareMenuDialog", "telServerCid---error = "
								+ error.getMessage());
					}

				});
		// Sent through the app-wide Volley queue; the reply arrives on the main thread, where the
		// static fields are written.
		MyApplication.getRequestQueue().add(getRequest);
	}

	/**
	 * Creates the WeChat, QQ/Qzone and Weibo SSO handles with the app IDs from ShareController.
	 * mTencent is static, so each call replaces the handle for every instance.
	 */
	public void initShare() {

		// 微信
		weixinAPI = WXAPIFactory.createWXAPI(context, weixinAppId, false);
		weixinAPI.registerApp(weixinAppId);
		// 腾讯qq
		mTencent = Tencent.createInstance(tencentAppid,
				context.getApplicationContext());
		mQqShare = new QQShare(context, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(context, mTencent.getQQToken());
		// 新浪微博

		mAuthInfo = new AuthInfo(context, weiboAppId, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(context, mAuthInfo);
	}

	public void startShareUI(View v, final String shareContent,
			final String shareUrl, final String imageUrl) {
		// The panel height is the screen height minus the status-bar offset (displayFrame.top).
		// With a 1920 px screen and top 60, the panel is 1860 px tall.
		final int screenHeight = context.getWindowManager()
				.getDefaultDisplay().getHeight();
		final Rect displayFrame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
		// The earlier panel is dismissed before the field is overwritten; otherwise it would stay
		// on screen with no reference left to close it.
		if (popupWindow_top_shake != null) {
			popupWindow_top_shake.dismiss();
		}
		final View popupWindow_view_top_shake = LayoutInflater.from(context)
				.inflate(R.layout.popup_share, null);
		popupWindow_view_top_shake.getBackground().setAlpha(400);
		// A touch above the bottom 300 dp closes the panel. With screen 1920, top 60 and Dp2Px
		// returning 900, touches with y below 960 dismiss it. Returning true consumes every touch
		// on the backdrop.
		popupWindow_view_top_shake.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int i = MainUtils.Dp2Px(context, 300);
				if (event.getY() < (screenHeight - i - displayFrame.top)) {
					popupWindow_top_shake.dismiss();
				}
				return true;
			}
		});
		popupWindow_top_shake = new PopupWindow(popupWindow_view_top_shake,
				LayoutParams.MATCH_PARENT, screenHeight - displayFrame.top);
		popupWindow_top_shake.setAnimationStyle(R.style.AnimationFade_bottom);
		// Outside touches close the panel here because a background drawable is also set; the
		// translucent black ColorDrawable supplies that background.
		popupWindow_top_shake.setOutsideTouchable(true);
		ColorDrawable cd = new ColorDrawable(0xb0000000);
		popupWindow_top_shake.setBackgroundDrawable(cd);
		// Anchoring to tianjia only provides a window token; Gravity.BOTTOM with offsets 0,0
		// places the panel at the bottom of the screen.
		popupWindow_top_shake.showAtLocation(tianjia, Gravity.BOTTOM, 0, 0);
		pyq = (LinearLayout) popupWindow_view_top_shake
				.findViewById(R.id.pyq);
		weixin = (LinearLayout) popupWindow_view_top_shake
				.findViewById(R.id.weixin);
		qq = (LinearLayout) popupWindow_view_top_shake.findViewById(R.id.qq);

		qq_space = (LinearLayout) popupWindow_view_top_shake
				.findViewById(R.id.qq_space);
		sina = (LinearLayout) popupWindow_view_top_shake
				.findViewById(R.id.sina);
		shareCancel = (Button) popupWindow_view_top_shake
				.findViewById(R.id.shareCancel);

		// Built once per dialog so repeated share panels reuse one controller.
		if (shareController == null) {
			shareController = new ShareController(context);
		}
		// 朋友圈
		pyq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareController.sharePyq(shareContent, shareUrl, customImg,
						"赶快分享吧！");
			}
		});
		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareController.shareWeixin(shareContent, shareUrl, customImg,
						"赶快分享吧！");
			}
		});

		qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareController.shareToQQ(shareContent, shareUrl, customImg,
						"赶快分享吧！");
			}
		});
		qq_space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareController.shareToQzone(shareContent, shareUrl, customImg,
						"赶快分享吧！");

			}
		});
		sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareController.shareWeibo(shareContent, shareUrl, customImg,
						"赶快分享吧！");
			}
		});
		// Cancel closes only the share panel; the dialog beneath stays open.
		shareCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow_top_shake.dismiss();
			}
		});
	}

	/**
	 * When no token text view is attached, the method returns before formatting anything.
	 * Otherwise it shows the token and its expiry, formatted as yyyy/MM/dd HH:mm:ss. When
	 * hasExisted is true, a note and a newline come before that text.
	 */
	private void updateTokenView(boolean hasExisted) {
		// 这个对话框没有显示 token 的文字框
		if (mTokenText == null) {
			return;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String date = format
				.format(new Date(mAccessToken.getExpiresTime()));
		String format1 = context
				.getString(R.string.weibosdk_demo_token_to_string_format_1);
		mTokenText.setText(String.format(format1, mAccessToken.getToken(),
				date));

		String message = String.format(format1, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = context
					.getString(R.string.weibosdk_demo_token_has_existed)
					+ "\n" + message;
		}
		mTokenText.setText(message);
	}

	/**
	 * Maps a Weibo share result to feedback. Success shows a toast and closes the dialog; cancel
	 * shows a toast but keeps the dialog open; other codes are ignored.
	 */
	public void onResponse(BaseResponse baseResp) {
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			// 分享成功
			Toast.makeText(ZActivityManager.getInstance().getLastActivity(),
					R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			this.dismiss();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			// 分享取消
			Toast.makeText(ZActivityManager.getInstance().getLastActivity(),
					R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the result of Weibo authorization.
	 */
	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// A valid session is shown and then saved through AccessTokenKeeper. If it is not
			// valid, a failure toast appears, with any returned authorization code appended.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				updateTokenView(false);
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
			} else {
				String code = values.getString("code");
				String message = context
						.getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(context, "Auth exception : " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	// 打开摄像头
	private Intent createCameraIntent() {
		// Asks the camera app to write its photo to DCIM/Images/<current millis>.jpg. With a clock
		// of 12345 the file is .../Images/12345.jpg, and that path is kept in mCameraFilePath so
		// it can be read after the capture returns.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getPath()
				+ "/Images/");

		// Creates the Images folder if needed before the file path inside it is handed to the
		// camera app.
		cameraDataDir.mkdirs();
		mCameraFilePath = cameraDataDir.getPath() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

}
