/*
 * Runs a screen offering two actions, sharing and scanning, plus a close icon and the Back key,
 * which both return to MainActivity. On creation it asks the server for share text, link and
 * image, and stores them in static fields. It also sets up the WeChat, QQ, Qzone and Weibo SDK
 * objects. Sharing opens a bottom popup whose buttons hand that content to a ShareController.
 * Weibo share results come back through onResponse. A file-chooser callback is filled from
 * onActivityResult, falling back to a camera file path when the result carries no data.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.pelvinor.util.MD5;
import com.pelvinor.util.MainUtils;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.volley.StringRequestGet;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IWeiboHandler.Response so the Weibo SDK can report share results to this activity
 * through onResponse.
 */
@SuppressLint({ "ShowToast", "SimpleDateFormat" })
public class TianjiaActivity extends Activity implements OnClickListener, IWeiboHandler.Response{
	
	// Bound to tianjia_fenxiang in onCreate; a click opens the share popup with the current static
	// custom share values.
	LinearLayout fenxiang;
	// Bound to tianjia_saoma; a click starts MipcaActivityCapture without finishing this screen.
	LinearLayout saoma;
	
	// Null until the first share click; each startShareUI dismisses the previous popup and
	// replaces this reference, so every dismiss call acts on the newest popup.
	PopupWindow popupWindow_top_shake = null;
	ImageView image_qixiao;
	
	private LinearLayout pyq;
	private LinearLayout weixin;
	private LinearLayout qq;
	private LinearLayout qq_space;
	private LinearLayout sina;
	
	private RelativeLayout tianjia;
	private Button shareCancel;
	
	private ShareController shareController;

	private static final int FILECHOOSER_RESULTCODE = 1;

	// Static, so any class can reach the Tencent instance; initShare replaces it each time this
	// activity is created.
	public static Tencent mTencent;
	public static String tencentAppid = ShareController.tencentAppid;

	// 微信
	private IWXAPI weixinAPI = null;
	private String weixinAppId = ShareController.weixinAppId;
	
	// Weibo 授权类，提供登陆等功能
	private AuthInfo mAuthInfo;

	// SSO 授权
	private SsoHandler mSsoHandler;

	private IWeiboShareAPI mWeiboShareAPI = null;
	private static String weiboAppId = ShareController.weiboAppId;
	// 回调 地址
	private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	/**
	 * scope 是 OAuth2.0 授权机制中 authorize 接口的一个参数，多个权限用逗号分隔。
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	// 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能
	private Oauth2AccessToken mAccessToken;
	// 显示 token 信息
	private TextView mTokenText;
	// QQ空间
	public QQShare mQqShare;
	public QzoneShare mQzoneShare;
	
	//自定义分享
	public static String customUrl = "http://h.appvendor.example/Index/appdown/jid/"+ShareKey.J_ID+"/v/1453172909.html";//终端自定义分享的链接
	// These three defaults are overwritten by a successful getCustomString response; a share
	// tapped before the response arrives, or after a failed one, uses the values shown here.
	public static String customUrlInfo = "示例应用";//终端自定义分享的标题
	public static String customImg = "http://www.appvendor.example//Public/Upload/2015-11-16/56498c881b11f.png";//终端自定义分享的图片
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tianjia);
		
		image_qixiao = (ImageView) findViewById(R.id.image_qixiao);
		
		tianjia = (RelativeLayout) findViewById(R.id.tianjia1);
		
		fenxiang = (LinearLayout) findViewById(R.id.tianjia_fenxiang);
		saoma = (LinearLayout) findViewById(R.id.tianjia_saoma);
		
		image_qixiao.setOnClickListener(this);
		fenxiang.setOnClickListener(this);
		saoma.setOnClickListener(this);
		
		// The request is asynchronous, so initShare and the Weibo setup run before the share data
		// arrives.
		getCustomString();
		initShare();
		// 创建微博分享接口实例
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(TianjiaActivity.this,
				weiboAppId);

		// The app must be registered before handleWeiboResponse can deliver a result; results are
		// handled here only when the activity is being recreated from saved state.
		mWeiboShareAPI.registerApp();
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.tianjia_fenxiang:
			startShareUI(v, customUrlInfo, customUrl, customImg);//分享出去的终端自定义链接、文字、图片
			break;
		case R.id.tianjia_saoma:
			// Scanning opens on top of this screen, which stays on the back stack.
			Intent intent = new Intent(this, MipcaActivityCapture.class);
			startActivity(intent);
			break;
		case R.id.image_qixiao:
			// Close goes back to MainActivity by starting it and finishing this one; the exit
			// animation is set after finish so it applies to this transition.
			Intent mainIntent = new Intent(this, MainActivity.class);
			startActivity(mainIntent);
			this.finish();
			overridePendingTransition(com.android.xiantao.R.anim.out_toptobottom, 0);
			break;
		
		}
	}
	
	private void getCustomString(){
		// A random UUID hashed with MD5 gives a fresh id; after the first run the id stored under
		// Key_VCID is used instead.
		String randomToken = UUID.randomUUID().toString();
		String vcid = MD5.getMD5String(randomToken);

		boolean isFirst = PreferenceUtil.getPreferenceBoolean(
				getApplicationContext(), "Key_Is_First", true);
		
		if (!isFirst) {
			vcid = PreferenceUtil.getPreference(getApplicationContext(),
					"Key_VCID");
		}

		// The signing key is the MD5 of Constant.token followed by expiretime. For example, if the
		// clock reads 1000 ms, expiretime is "1150" and the key is MD5(token + "1150").
		String expiretime = Long.toString(System.currentTimeMillis() + 150);
		String sharedString = Constant.token + expiretime;
		String validateKey = MD5.getMD5String(sharedString);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", validateKey);
		params.put("expiretime", expiretime);
		params.put("jid",ShareKey.J_ID);

		// UrlParser appends key, expiretime and jid to the download share-data endpoint; jid comes
		// from ShareKey.J_ID, which WelcomActivity sets.
		String url = UrlParser.getCompleteUrl("http://h.appvendor.example/Api/ShareData/type/download?", params);
		
		StringRequestGet request = new StringRequestGet(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							String errcode = json.getString("errcode");
							String errmsg = json.getString("errmsg");
							String data=json.getString("data");
							// Fields are updated only when errcode is "0" and data is non-empty.
							// They are assigned one at a time, so if a later key is missing the
							// JSONException leaves the earlier ones already replaced.
							if (errcode.equals("0")
									&& !TextUtils.isEmpty(data)) {
								JSONObject shareData = new JSONObject(data);
								customImg=shareData.getString("img");
								customUrl=shareData.getString("linkurl");
								customUrlInfo=shareData.getString("title");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the failure is only logged, and the defaults above
						// stay in effect.
						Log.i("DebugTag",
								"telServerCid---error = " + error.getMessage());
					}
				});
		MyApplication.getRequestQueue().add(request);
	}
	/**
	 * 初始化分享模块
	 */
	public void initShare() {
		// 微信分享
		weixinAPI = WXAPIFactory.createWXAPI(TianjiaActivity.this,
				weixinAppId, false);
		// Registering the app id lets the WeChat client accept share requests from this app.
		weixinAPI.registerApp(weixinAppId);

		// Tencent类是SDK的主要实现类，开发者可通过Tencent类访问腾讯开放的OpenAPI。
		mTencent = Tencent.createInstance(tencentAppid,
				getApplicationContext());
		// The QQ and Qzone share helpers both wrap the token of the Tencent instance created just
		// above.
		mQqShare = new QQShare(this, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(this, mTencent.getQQToken());

		// 创建授权认证信息
		mAuthInfo = new AuthInfo(this, weiboAppId, REDIRECT_URL, SCOPE);
		
		// SsoHandler wraps the Weibo auth info; it is prepared here but no authorization is
		// started in this class.
		mSsoHandler = new SsoHandler(this, mAuthInfo);
	}
	
	
	/**
	 * 分享界面到哪里，比如微信、qq、qq空间等， shareUrl为分享的网页连接
	 */
	public void startShareUI(View view, final String shareContent,final String shareUrl,final String imageUrl) {

		// 获取屏幕高度和可见区域
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// displayFrame.top is where the visible frame begins below the status bar. The popup height,
		// screenHeight - displayFrame.top, fills the rest of the screen.
		final Rect displayFrame = new Rect();
		// The display frame is captured once, when the popup opens, and reused by the touch
		// handler below.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

		// 关闭之前已显示的弹窗
		if (popupWindow_top_shake != null) {
			popupWindow_top_shake.dismiss();
		}
		final LayoutInflater mLayoutInflater = LayoutInflater
				.from(TianjiaActivity.this);
		View popupWindow_view_top_shake = mLayoutInflater.inflate(
				R.layout.popup_share, null);

		popupWindow_view_top_shake.getBackground().setAlpha(400);
		// 点击弹窗上方的空白区域时关闭弹窗
		popupWindow_view_top_shake.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 获取坐标
				int panelHeight = MainUtils.Dp2Px(TianjiaActivity.this, 300);
				// The y value is relative to the popup view, which starts at displayFrame.top, so
				// the screen-height threshold is shifted by that offset.
				float touchY = event.getY();

				// A touch dismisses the popup when it lands above the bottom 300dp. Example:
				// screenHeight = 1920, 300dp = 900px at 3x density, top = 75. Touches above y = 945
				// dismiss. All touches are consumed.
				if (touchY < screenHeight - panelHeight - displayFrame.top) {
					popupWindow_top_shake.dismiss();
				}
				return true;
			}
		});

		// 创建在屏幕中可动态变化大小的PopupWindow
		popupWindow_top_shake = new PopupWindow(popupWindow_view_top_shake,
				LayoutParams.MATCH_PARENT, screenHeight - displayFrame.top);

		// 设定动画效果
		popupWindow_top_shake.setAnimationStyle(R.style.AnimationFade_bottom);

		// true，可以直接触摸到Popwindow的外部区域
		popupWindow_top_shake.setOutsideTouchable(true);

		// The popup gets a translucent dark backdrop behind the share panel; on older platform
		// versions a background drawable is also what lets outside touches dismiss a PopupWindow.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow_top_shake.setBackgroundDrawable(dw);

		// 位置的显示
		popupWindow_top_shake.showAtLocation(tianjia, Gravity.BOTTOM, 0, 0);

		// The button fields are looked up again after every inflation, so they always refer to the
		// popup currently shown.
		pyq = (LinearLayout) popupWindow_view_top_shake.findViewById(R.id.pyq);
		weixin = (LinearLayout) popupWindow_view_top_shake
				.findViewById(R.id.weixin);
		qq = (LinearLayout) popupWindow_view_top_shake.findViewById(R.id.qq);
		qq_space = (LinearLayout) popupWindow_view_top_shake
				.findViewById(R.id.qq_space);
		sina = (LinearLayout) popupWindow_view_top_shake
				.findViewById(R.id.sina);
		shareCancel = (Button) popupWindow_view_top_shake
				.findViewById(R.id.shareCancel);

		// 获取分享控制器
		if (shareController == null) {
			// A single ShareController is created lazily and reused by every later popup of this
			// activity.
			shareController = new ShareController(TianjiaActivity.this);
		}

 
		// Text and link are captured from the parameters when the popup opens, but the image is
		// read from static customImg at click time, not from imageUrl. All five targets send the
		// same fixed description.
		pyq.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareController.sharePyq(shareContent, shareUrl, customImg,
						"赶快分享吧！");
			}
		});

		weixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareController.shareWeixin(shareContent, shareUrl, customImg,
						"赶快分享吧！");
			}
		});

		qq.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareController.shareToQQ(shareContent, shareUrl, customImg,
						"赶快分享吧！");
			}
		});

		qq_space.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareController.shareToQzone(shareContent, shareUrl, customImg,
						"赶快分享吧！");
			}
		});

		sina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareController.shareWeibo(shareContent, shareUrl, customImg,
						"赶快分享吧！");
			}
		});

		shareCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the popup; the ShareController and its state are kept.
				popupWindow_top_shake.dismiss();
			}
		});
	}
	
	/**
	 * 显示当前 token 信息。
	 * 
	 * @param hasExisted
	 *            配置文件中是否已存在 token 信息并且合法
	 */
	private void updateTokenView(boolean hasExisted) {
		// Requires mAccessToken and mTokenText to be set; the expiry time in milliseconds is
		// formatted as yyyy/MM/dd HH:mm:ss for display.
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new java.util.Date(mAccessToken.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
		mTokenText.setText(String.format(format, mAccessToken.getToken(), date));

		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed)
					+ "\n" + message;
		}
		// This overwrites the text set above, adding the already-existed notice in front when
		// hasExisted is true.
		mTokenText.setText(message);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only OK, cancel and fail get a toast; any other error code is ignored silently.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(TianjiaActivity.this,
					R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(TianjiaActivity.this,
					R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG)
					.show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(TianjiaActivity.this,
					getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: "
							+ baseResp.errMsg, Toast.LENGTH_LONG).show();
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the file-chooser request code is handled, and only while a callback is waiting for
		// a result.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}

			// A cancelled result or missing data yields null; otherwise the returned content Uri
			// is used.
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			// A successful capture with EXTRA_OUTPUT returns no data Intent, so the file prepared
			// by createCameraIntent is used. This relies on mCameraFilePath having been set first.
			if (result == null && data == null && resultCode == RESULT_OK) {
				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					// Broadcast to the media scanner that we have a new photo
					// so it will be added into the gallery for the user.
					sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}
			// The callback receives a value even when it is null, so the waiting chooser always
			// completes. Clearing it afterwards stops a later result from being delivered twice.
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}
	}


	private ValueCallback<Uri> mUploadMessage;
	private String mCameraFilePath;

	// Builds a capture intent that writes to DCIM/Images/<current millis>.jpg, creating the folder
	// when needed, and records that path in mCameraFilePath for onActivityResult.
	private Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getPath() + "/Images/");
		cameraDataDir.mkdirs();
		mCameraFilePath = cameraDataDir.getPath() + File.separator + System.currentTimeMillis()
				+ ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the close icon. It also dismisses any open popup before finishing so
		// the popup window is not left attached to a finished activity.
		boolean handled = false;
		// 捕获返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			if (popupWindow_top_shake != null) {
				popupWindow_top_shake.dismiss();
			}
			this.finish();
			overridePendingTransition(com.android.xiantao.R.anim.out_toptobottom, 0);
			handled = true;
		} else {
			// Every other key falls through to the default Activity handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}


	/**
	 * 微博认证授权回调类。授权成功后保存 access_token 等信息到 SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		/**
		 * Parses the token from the auth result bundle. A valid session is shown and stored
		 * through AccessTokenKeeper; an invalid one shows a toast instead.
		 */
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 显示 Token
				updateTokenView(false);

				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(TianjiaActivity.this,
						mAccessToken);
				

			} else {
				// 授权失败时，提示信息中附带返回的 code
				String code = values.getString("code");
				String message =  getString(R.string.weibosdk_demo_toast_auth_failed);
				// The returned code is added to the failure message only when the bundle holds a
				// non-empty one.
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(TianjiaActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}
		@Override
		public void onCancel() {
			// Cancelling authorization only shows a toast; mAccessToken keeps whatever value it
			// had before.
			Toast.makeText(TianjiaActivity.this,
					"取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// SDK exceptions are reported with their message only; nothing is retried.
			Toast.makeText(
					TianjiaActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

	}

}
