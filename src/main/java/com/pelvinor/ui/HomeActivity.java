package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.android.luofang.model.UserModel;
import com.android.pelvinor.view.ApiHttpMap;
import com.android.pelvinor.view.MMessageActivity;
import com.android.pelvinor.view.NetWorkDialog;
import com.android.pelvinor.view.ZActivityManager;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.pelvinor.application.AccessTokenKeeper;
import com.pelvinor.application.MyApplication;
import com.pelvinor.base.ParentActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.msg.db.MsgStore;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.util.HttpUtil;
import com.pelvinor.util.JsonParser;
import com.pelvinor.util.MD5;
import com.pelvinor.util.MainUtils;
import com.pelvinor.util.MyAnimations;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.StringUtils;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.UiUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestGet;
import com.pelvinor.volley.StringRequestPost;
import com.pelvinor.volley.UrlTool;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends ParentActivity implements
		DialogInterface.OnClickListener, IWeiboHandler.Response {

	private static final String TAG = "AppLog_" + HomeActivity.class.getSimpleName();
	// tv_msg_num未读消息数目的显示框,btn_right_top右上角消息按钮
	static TextView tv_msg_num = null;
	static ImageView btn_right_top = null;

	WebView wv;
	private long mExitTime = 0;
	int cnt = 0;
	boolean yetVibrate = false;
	private boolean areButtonsShowing;

	private static HomeActivity activity = null;
	public static String loadWebUrl;
	public static String customUrl = "";
	public static String customUrlInfo = "";
	NetWorkDialog netWorkDialog;

	static {
		loadWebUrl = "http://h.portal.example/Index/index1/jid/"
				+ ShareKey.J_ID + ".html";

	}

	Handler handler;
	private RelativeLayout layout_shaoyishao;
	ProgressDialog pd;
	private RelativeLayout layout_msg;
	LinearLayout msg_layout;
	SwipeRefreshLayout swipe_layout;
	YWIMKit mIMKit;
	ImageView scan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Utils.getInstance().setContext(getApplicationContext());
		setContentView(R.layout.activity_home);
		netWorkDialog = new NetWorkDialog(this);
		netWorkDialog.setComfirmOnClickListener(new NetWorkDialog.ComfirmOnClickListener() {

			@Override
			public void onClick() {

				Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
				startActivity(intent);
			}
		});

		if (!MainUtils.isNetworkAvailable()) {
			netWorkDialog.showDialog();

		} else {
			getUserInfo();
			initData();
			initUI();
			initWebView();
			loadurl(wv, loadWebUrl);
			initGeTui();
			getCustomString();
			httpCid();

			activity = HomeActivity.this;
			boolean ispush = PreferenceUtil.getPreferenceBoolean(this,
					"push_flag", false);
			if (ispush) {
				setMessageDot();
			} else {
				setMessageNoDot();
			}
			initShare();
			// 创建微博分享接口实例
			mWeiboShareAPI = WeiboShareSDK
					.createWeiboAPI(HomeActivity.this, weiboAppId);
			mWeiboShareAPI.registerApp(); // 将应用注册到微博客户端

			if (savedInstanceState != null) {
				mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
			}
			Constant.BaiChuanID = PreferenceUtil.getPreference(this, "IM_id");
			Constant.BaiChuanPswd = PreferenceUtil.getPreference(this, "IM_pw");
			mIMKit = YWAPI.getIMKitInstance(Constant.BaiChuanID, "YOUR_IM_APP_KEY");
			IYWLoginService loginService = mIMKit.getLoginService();
			YWLoginParam loginParam = YWLoginParam.createLoginParam(
					Constant.BaiChuanID, Constant.BaiChuanPswd);

			loginService.login(loginParam, new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {

				}

				@Override
				public void onProgress(int progress) {

				}

				@Override
				public void onError(int errCode, String description) {

				}
			});

		}

	}

	public void setMessageDot() {
		btn_right_top.setImageResource(R.drawable.message_dot_icon);
	}

	public void setMessageNoDot() {
		btn_right_top.setImageResource(R.drawable.message_icon);
	}

	public void refreshUrl() {
		loadurl(wv, "http://h.portal.example/Index/index/jid/" + ShareKey.J_ID
				+ ".html");
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		mWeiboShareAPI.handleWeiboResponse(intent, this); // 当 Activity 被重新启动时接收从微博客户端分享完返回第三方时触发
	}

	public static HomeActivity getInstance() {

		return activity;
	}

	public void getUserInfo() {

		String url = String.format(
				"https://h.portal.example/Api/mobile_userinfo?access_token=%s",
				Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);
		StringRequestPost request = new StringRequestPost(url, params,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						if (StringUtils.isEmpty(response)) {
							return;
						}

						Gson gson = new Gson();
						UserModel user = gson.fromJson(response, UserModel.class);
						if (user != null) {
							String u_id = user.getM_uid();
							String jid = user.getM_jid();
							String nickname = user.getM_nickname();
							String avatar = user.getM_avatar();

							String phone = user.getM_phone();
							String u_balance = user.getU_balance();
							if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(u_balance)) {

								PreferenceUtil.putPreference(mContext,
										"_NickName", nickname);
								PreferenceUtil.putPreference(mContext,
										"_Ubalance", u_balance);

								PreferenceUtil.putPreference(mContext, "_u_id", u_id);
								PreferenceUtil.putPreference(mContext, ShareKey.J_ID, jid);
								PreferenceUtil.putPreference(mContext,
										"_Avatar", avatar);
								PreferenceUtil
										.putPreference(mContext, "_PHONE", phone);
								PreferenceUtil.putPreference(mContext,
										"_flu_avatar", user.getM_avatar());
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						ToastUtil.show(mContext, "请求失败，" + error.getMessage());
					}
				});
		RequestQueue queue = getRequestQueue();
		queue.add(request);
	}



	public void setURl(String url) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.scan:
			Intent scanIntent = new Intent(HomeActivity.this,
					MipcaActivityCapture.class);
			startActivity(scanIntent);
			break;
		case R.id.btn_right_top:
			setMessageNoDot();
			PreferenceUtil.putPreference(MyApplication.getInstance(),
					"push_flag", false);
			Intent intent = new Intent(HomeActivity.this,
					MMessageActivity.class);
			startActivity(intent);
			break;

		default:

			break;
		}

	}

	@Override
	protected void initData() {

		super.initData();

	}

	@Override
	protected void onResume() {

		if (!MainUtils.isNetworkAvailable()) {
			netWorkDialog.showDialog();

		} else {
			netWorkDialog.dismiss();
		}

		super.onResume();
		if (wv != null) {
			wv.onResume();
		}
		updateUnreadMsgFromDatabase();

	}

	@Override
	protected void onPause() {

		super.onPause();
		if (wv != null) {
			wv.onPause();
		}

	}

	private final static int FILECHOOSER_RESULTCODE = 1;
	private ValueCallback<Uri> mUploadMessage;
	private String mCameraFilePath;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage) {
				return;
			}

			Uri result = null;

			if (data != null && resultCode == Activity.RESULT_OK) {
				result = data.getData();
			}
			if (result == null && data == null && resultCode == Activity.RESULT_OK) {
				File cameraFile = new File(mCameraFilePath);
				if (cameraFile.exists()) {
					result = Uri.fromFile(cameraFile);
					// 更新相册
					this.sendBroadcast(new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
				}
			}

			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv != null && wv.canGoBack()) {
			wv.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 再按一次退出的实现
	private void exitApp() {

		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			ToastUtil.show(this, "再按一次退出!");
		} else {
			exitApp(false);
		}

		mExitTime = System.currentTimeMillis();
	}

	// 后台模式则不退出进程
	public void exitApp(boolean isBackground) {

		/* 关闭所有activity并退出 */
		ZActivityManager.getInstance().finishAllActivity();
		if (!isBackground) {
			System.exit(0);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void initUI() {

		tv_msg_num = (TextView) this.findViewById(R.id.tv_msg_num);
		btn_right_top = (ImageView) this.findViewById(R.id.btn_right_top);
		btn_right_top.setOnClickListener(this);
		layout_root = (RelativeLayout) this.findViewById(R.id.layout_root);
		
		wv = (WebView) this.findViewById(R.id.wv);
		scan = (ImageView) this.findViewById(R.id.scan);
		scan.setOnClickListener(this);

		loadShareData("download", "53");

	}

	private void loadShareData(String type, String jid) {

		final String shareDataUrl = "http://h.portal.example/App/ShareData/type/" + type + "/jid/" + jid;
		new Thread(new Runnable() {

			@Override
			public void run() {

				String result = HttpUtil.doGet(shareDataUrl);
				try {
					JSONObject jsobj = new JSONObject(result);
					url = jsobj.getString("data");
				} catch (Exception e) {
				}
			}
		}).start();

	}

	private void initGeTui() {

		String packageName = getApplicationContext().getPackageName();
		ApplicationInfo appInfo;
		try {
			appInfo = getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				Constant.appid = appInfo.metaData.getString("PUSH_APPID");
				Log.e("pushid", Constant.appid);
				Constant.appsecret = appInfo.metaData
						.getString("PUSH_APPSECRET");
				Constant.appkey = appInfo.metaData.get("PUSH_APPKEY") != null ? appInfo.metaData
						.get("PUSH_APPKEY").toString() : null;

			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	/**
	 * 有新消息时，直接更新未读选中标签
	 */
	public void updateUnreadMsgDirectly(boolean forceHide) {
		if (forceHide) {
			return;
		}
		cnt++;
		if (cnt > 0) {
			tv_msg_num.setText("" + cnt);
			tv_msg_num.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 读数据库更新未读消息数目
	 */
	public void updateUnreadMsgFromDatabase() {

		cnt = 0;
		cnt = MsgStore.getInstance().getUnreadMsgCnt();
		Log.i("AppLog", "updateUnreadMsgFromDatabase---cnt = " + cnt);

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initWebView() {

		// 设置背景透明
		wv.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = wv.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);

		wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setBlockNetworkImage(false);

		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setSupportZoom(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setDomStorageEnabled(true);
		
		
		
		wv.setWebViewClient(new MyWebViewClient());
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setDownloadListener(new MyWebViewDownLoadListener());


		wv.setInitialScale(0);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setHorizontalScrollbarOverlay(true);

		wv.setHorizontalScrollBarEnabled(true);
		wv.requestFocus();
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		wv.setWebChromeClient(new WebChromeClient() {
			// 在页面上添加进度条
			@Override
			public void onProgressChanged(WebView view, int progress) {
				activity.setTitle("正在加载...Loading...");
				activity.setProgress(progress * 100);
				if (progress >= 100) {
					new Thread(new Runnable() {

						@Override
						public void run() {

							Message msg = handler.obtainMessage();
							msg.what = 2;
							handler.sendMessage(msg);
						}
					}).start();
					activity.setTitle(com.android.xiantao.R.string.app_name);
				}
			}
		});

		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				boolean overridden = true;
				if (url.endsWith(".apk")) {
					Uri uri = Uri.parse(url);
					Intent viewIntent = new Intent(Intent.ACTION_VIEW,
							uri);
					startActivity(viewIntent);
				} else if (url.startsWith("mailto:") || url.startsWith("geo:")
						|| url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				} else {
					if (Utils.getInstance().isHomePage(url)) {
						overridden = false;
						loadurl(view, url);
					} else {
						overridden = true;
						startSecondLevelPageActivity(url);
					}


				}
				return overridden;
			}
		});


		wv.setWebChromeClient(new WebChromeClient(){
			// 网页请求选择文件时调用，结果在onActivityResult中通过onReceiveValue返回
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
				if (mUploadMessage == null){
					mUploadMessage = uploadMsg;
					Intent i = createDefaultOpenableIntent();
					startActivityForResult(i, FILECHOOSER_RESULTCODE);
				}
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg){
				openFileChooser(uploadMsg, "");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				openFileChooser(uploadMsg, "");
			}

		});


		wv.addJavascriptInterface(new JS_Info_versionCode(), JS_Info_versionCode);
		wv.addJavascriptInterface(new JsInfo(), JS_Info_Name);
		
		wv.addJavascriptInterface(this, JS_UI_Name);

	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	public void clearAppCache() {
		Context context = this.getApplicationContext();
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}

	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	private android.content.Intent createDefaultOpenableIntent() {
		// Create and return a chooser with the default OPENABLE
		// actions including the camera.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		Intent chooser = createChooserIntent(createCameraIntent());
		chooser.putExtra(Intent.EXTRA_INTENT, i);
		return chooser;
	}

	private android.content.Intent createChooserIntent(Intent... intents) {
		Intent chooser = new Intent(Intent.ACTION_CHOOSER);
		chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
		chooser.putExtra(Intent.EXTRA_TITLE, "请选择");
		return chooser;
	}

	private android.content.Intent createCameraIntent() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File externalDataDir = Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		File cameraDataDir = new File(externalDataDir.getPath() + '/' + "Images"
				+ '/');
		cameraDataDir.mkdirs();
		mCameraFilePath = cameraDataDir.getPath() + File.separator
				+ System.currentTimeMillis() + ".jpg";
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(mCameraFilePath)));
		return cameraIntent;
	}

	public void ConfirmExit() {

		AlertDialog.Builder ad = new AlertDialog.Builder(HomeActivity.this);
		ad.setTitle("退出");
		ad.setMessage("是否退出软件?");

		ad.setPositiveButton("是", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {

				HomeActivity.this.finish();
			}
		});
		ad.setNegativeButton("否", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int i) {
			}
		});
		ad.show();
	}

	@JavascriptInterface
	public void onSecondLevelPageLoad(String url) {


	}

	@JavascriptInterface
	public int getScreenWidth() {
		return UiUtil.getScreenWidth();
	}

	@JavascriptInterface
	public int getScreenHeight() {
		return UiUtil.getScreenHeight();
	}


	public void startSecondLevelPageActivity(String url) {
		Log.i("AppLog","startSecondLevelPageActivity enter, url = " + url);
		Intent intent = new Intent(HomeActivity.this, SecondLevelPageActivity.class);
		intent.putExtra("Second_Level_Url", url);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void httpCid() {
		boolean cid_have_up = PreferenceUtil.getPreferenceBoolean(
				MyApplication.getInstance(), "cidHaveUp", false);
		if (!cid_have_up) {
			ApiHttpMap apiHttpMap = new ApiHttpMap();
			apiHttpMap.putDataMap("uid", Constant.mUToken);
			apiHttpMap.putDataMap("clientid",
					PreferenceUtil.getPreference(this, "push_cid", Constant.cid));
			apiHttpMap.putDataMap("type", "2");
			apiHttpMap.setHttpListener("/UserClientid", new ApiHttpMap.HttpListener() {

				@Override
				public void onSuccess(String response, int status) {

					if (status == 1) {
						PreferenceUtil.putPreference(
								MyApplication.getInstance(), "cidHaveUp", true);
					}
				}
			});
		}
	}

	public void telServerCid(String cid) {
		boolean needSendCid = checkNeedSendCid();
		if (!needSendCid) {
			return;
		}

		Log.i("AppLog", "telServerCid real enter...");
		String uuid = UUID.randomUUID().toString();
		final String virtualCid = MD5.getMD5String(uuid);
		String vcid = null;
		boolean isFirst = PreferenceUtil.getPreferenceBoolean(
				getApplicationContext(), "Key_Is_First", true);
		if (isFirst) {
			vcid = virtualCid;
		} else {
			vcid = PreferenceUtil.getPreference(getApplicationContext(),
					"Key_VCID");
		}

		Constant.mCid = vcid;


		String expiretime = Long
				.toString(System.currentTimeMillis() + 150L);
		String key = MD5.getMD5String(Constant.token + expiretime);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		params.put("expiretime", expiretime);
		params.put("jid", ShareKey.J_ID);
		params.put("cid", cid);

		final String finalVcid = vcid;
		Log.i("AppLog","vcid = " + vcid);

		params.put("vcid",vcid);

		String url = UrlParser.getCompleteUrl(
				"http://h.portal.example/Api/firestPushMsg?",
				params);
		StringRequestGet request = new StringRequestGet(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("AppLog", "telServerCid---response = " + response);

						PreferenceUtil.putPreference(
								activity.getApplicationContext(), "Key_VCID",
								finalVcid);
						PreferenceUtil.putPreference(
								activity.getApplicationContext(), "Key_Is_First",
								false);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("AppLog", "telServerCid---error = "
								+ error.getMessage());
					}
				});

		RequestQueue queue = MyApplication.getRequestQueue();
		queue.add(request);
	}

	private void getCustomString() {
		String uuid = UUID.randomUUID().toString();
		String vcid = MD5.getMD5String(uuid);
		boolean isFirst = PreferenceUtil.getPreferenceBoolean(
				getApplicationContext(), "Key_Is_First", true);
		if (!isFirst) {
			vcid = PreferenceUtil.getPreference(getApplicationContext(),
					"Key_VCID");
		}
		String expiretime = Long
				.toString(System.currentTimeMillis() + 150L);
		String key = MD5.getMD5String(Constant.token + expiretime);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		params.put("expiretime", expiretime);

		params.put("jid", ShareKey.J_ID);

		String url = UrlParser.getCompleteUrl(
				"http://h.portal.example/Api/ShareData/type/download?", params);
		StringRequestGet request = new StringRequestGet(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							customUrl = JsonParser.paraseCustomString(response);
							int startIdx = customUrl.indexOf("http");
							if (startIdx != -1) {
								customUrlInfo = customUrl.substring(startIdx);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("AppLog", "telServerCid---error = "
								+ error.getMessage());
					}
				});

		RequestQueue queue = MyApplication.getRequestQueue();
		queue.add(request);
	}

	public boolean checkNeedSendCid() {
		return true;
	}

	private final static String JS_Info_Name = "_WebView_JS_Info"; // JS调应用
	// 的版本名称
	private final static String JS_Info_versionCode = "_WebView_JS_versionCode";// JS调用应用的
	// 版本CODE
	private final static String JS_UI_Name = "UiUtil";// JS调用界面相关方法

	public class JS_Info_versionCode {

		@JavascriptInterface
		public int versionCode() throws Exception {

			return 2;
		}
	}

	public class JsInfo {

		@JavascriptInterface
		public String VersionName() throws Exception {

			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;
			return version;
		}
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String pageUrl) {

			Log.i("webviewtest", "shouldOverrideUrlLoading: " + pageUrl);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String pageUrl) {

			super.onReceivedError(view, errorCode, description, pageUrl);
			Log.i("onPageStarted", "错误");
			view.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {

			Log.i("onPageStarted", "onPage               Started" + url);

			super.onPageStarted(view, pageUrl, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String pageUrl) {

			Log.i("onPageFinished", "onPageFinished>>>>>>" + pageUrl);
			view.setVisibility(View.VISIBLE);
			super.onPageFinished(view, pageUrl);
		}

	}

	// 分享模块
	public QQShare mQqShare;
	public QzoneShare mQzoneShare;
	public static Tencent mTencent;
	public static String tencentAppid = "YOUR_TENCENT_APP_ID";

	private AuthInfo mAuthInfo;
	private SsoHandler mSsoHandler;
	private Oauth2AccessToken mAccessToken;
	private TextView mTokenText;
	public final static String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	private static String weiboAppId = "YOUR_WEIBO_APP_KEY";

	private LinearLayout pyq, weixin, qq, qq_space, sina;
	private Button shareCancel;

	PopupWindow popupWindow_top_shake = null;

	private IWXAPI weixinAPI = null;
	private String weixinAppId = "YOUR_WECHAT_APP_ID";

	String appVersion = "2";
	String appId = "1";

	String aboutWebUrl = "http://h.portal.example/Index/index/opentype/app/jid/"
			+ ShareKey.J_ID
			+ ".html/about.php?appId=" + appId + "&version=" + appVersion;

	// 微博oauth2.0授权回调地址
	private String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";

	private RelativeLayout layout_share;
	private ImageButton shareBtn;

	public void initShare() {
		weixinAPI = WXAPIFactory.createWXAPI(this, weixinAppId, false);
		weixinAPI.registerApp(weixinAppId);

		mTencent = Tencent.createInstance(tencentAppid, this);
		mQqShare = new QQShare(this, mTencent.getQQToken());
		mQzoneShare = new QzoneShare(this, mTencent.getQQToken());

		mAuthInfo = new AuthInfo(this, weiboAppId, REDIRECT_URL, SCOPE);
		mSsoHandler = new SsoHandler(HomeActivity.this, mAuthInfo);
	}

	public void startShareUI(View v, final String shareContent,
			final String shareUrl) {
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		final Rect displayFrame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
		if (popupWindow_top_shake != null) {
			popupWindow_top_shake.dismiss();
		}
		View popupWindow_view_top_shake = LayoutInflater.from(this).inflate(
				R.layout.popup_share, null, false);
		popupWindow_view_top_shake.getBackground().setAlpha(400);
		popupWindow_view_top_shake.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int panelHeight = MainUtils.Dp2Px(HomeActivity.this, 300);
				if (event.getY() < screenHeight - panelHeight
						- displayFrame.top) {
					popupWindow_top_shake.dismiss();
				}
				return true;
			}
		});
		popupWindow_top_shake = new PopupWindow(popupWindow_view_top_shake,
				ViewGroup.LayoutParams.MATCH_PARENT, screenHeight - displayFrame.top);
		popupWindow_top_shake.setAnimationStyle(R.style.AnimationFade_bottom);
		popupWindow_top_shake.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		popupWindow_top_shake.setBackgroundDrawable(dw);
		popupWindow_top_shake.showAtLocation(layout_root, Gravity.BOTTOM, 0, 0);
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

		pyq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sharePyq(shareContent);
			}
		});

		weixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareWeixin(shareContent, shareUrl);
			}
		});

		qq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareToQQ(shareContent, shareUrl);
			}
		});

		qq_space.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareToQzone(shareContent, shareUrl);
			}
		});

		sina.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				shareWeibo(shareContent, shareUrl);
			}
		});

		shareCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow_top_shake.dismiss();
			}
		});
	}

	private void sharePyq(String shareText) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareText;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = textObj.text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.scene = SendMessageToWX.Req.WXSceneTimeline;

		weixinAPI.sendReq(req);
	}

	private void shareWeixin(final String shareText, final String shareUrl) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = shareText;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = textObj.text;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction = String.valueOf(System.currentTimeMillis());

		weixinAPI.sendReq(req);
	}

	private void shareWeibo(String shareText, String shareUrl) {

		if (!mWeiboShareAPI.isWeiboAppInstalled()) {

			Toast.makeText(this, "请安装微博客户端", Toast.LENGTH_SHORT).show();

		}
		WeiboMessage weiboMessage = new WeiboMessage();
		TextObject textObject = new TextObject();
		textObject.text = shareText;
		textObject.actionUrl = shareUrl;
		weiboMessage.mediaObject = textObject;

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		AuthInfo authInfo = new AuthInfo(this, weiboAppId, REDIRECT_URL, SCOPE);

		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(getApplicationContext());
		String token = "";
		if (accessToken != null) {
			token = accessToken.getToken();
		}
		mWeiboShareAPI.sendRequest(this, request, authInfo, token,
				new AuthListener() {

					@Override
					public void onWeiboException(WeiboException e) {

					}

					@Override
					public void onComplete(Bundle bundle) {


						Oauth2AccessToken newToken = Oauth2AccessToken
								.parseAccessToken(bundle);
						AccessTokenKeeper.writeAccessToken(
								getApplicationContext(), newToken);
						Toast.makeText(getApplicationContext(),
								"onAuthorizeComplete token = "
										+ newToken.getToken(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {

					}
				});

	}

	private void shareToQQ(final String shareContent, final String shareUrl) {
		final Bundle params = new Bundle();
		String content = "";
		int endIdx = shareContent.indexOf("http");
		if (endIdx != -1) {
			content = shareContent.substring(0, endIdx);
		}

		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareContent);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);

		final HomeActivity activity = this;
		new Thread(new Runnable() {

			@Override
			public void run() {

				mQqShare.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onError(UiError e) {

					}

					@Override
					public void onComplete(Object response) {

					}

					@Override
					public void onCancel() {

					}
				});

			}
		}).start();

	}

	private void shareToQzone(final String shareContent, final String shareUrl) {
		final Bundle qzone = new Bundle();

		String content = "";
		int endIdx = shareContent.indexOf("http");
		if (endIdx != -1) {
			content = shareContent.substring(0, endIdx);
		}

		qzone.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE,
				QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
		qzone.putString(QzoneShare.SHARE_TO_QQ_TITLE, content);
		qzone.putSerializable(QzoneShare.SHARE_TO_QQ_SUMMARY, content);
		qzone.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
		ArrayList<String> imageUrls = new ArrayList<String>();
		qzone.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);

		final HomeActivity activity = this;
		new Thread(new Runnable() {

			@Override
			public void run() {

				mQzoneShare.shareToQzone(activity, qzone, new IUiListener() {

					@Override
					public void onError(UiError e) {

						Log.i("AppLog", e.errorMessage);
					}

					@Override
					public void onComplete(Object response) {



					}

					@Override
					public void onCancel() {

					}
				});

			}

		}).start();
	}

	@Override
	protected void onStart() {

		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();

		if (info == null || !info.isConnected()) // 弹出网络设置对话框
		{
			Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			builder.setTitle("提醒");
			builder.setMessage("当前网络不可用，点击确定设置网络");

			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					Intent intent = new Intent();

					intent.setClassName("com.android.settings",
							"com.android.settings.Settings");

					startActivity(intent);
				}
			});

		}
		super.onStart();
	}

	private RelativeLayout layout_root;

	/**
	 * 显示页面更新信息
	 * 
	 * @param hasExisted
	 *            是否已存在Token
	 */
	private void updateTokenView(boolean hasExisted) {
		String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
				.format(new java.util.Date(mAccessToken.getExpiresTime()));
		String format = getString(R.string.weibosdk_demo_token_to_string_format_1);
		mTokenText.setText(String.format(format, mAccessToken.getToken(), date));

		String message = String.format(format, mAccessToken.getToken(), date);
		if (hasExisted) {
			message = getString(R.string.weibosdk_demo_token_has_existed)
					+ "\n" + message;
		}
		mTokenText.setText(message);

	}

	/**
	 * 微博认证授权回调类。授权成功后保存 access_token 到 SharedPreferences 中。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 显示 mAccessToken 的信息
				updateTokenView(false);
				// 保存 mAccessToken 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(HomeActivity.this,
						mAccessToken);
			} else {
				String code = values.getString("code");
				String message = getString(R.string.weibosdk_demo_toast_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(HomeActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(HomeActivity.this, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(HomeActivity.this, e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	// 微博分享接口实例
	private IWeiboShareAPI mWeiboShareAPI = null;

	@Override
	public void onResponse(BaseResponse baseResp) {

		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,
					Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}

	}

	private void loadAccessToken() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appid", "android");
		params.put("secret", "YOUR_API_SECRET");

		String url = UrlTool.paraseUrl(
				"http://h.portal.example/Api/get_token?", params);

		StringRequestGet request = new StringRequestGet(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							Constant.mAcessToken = jsonObject.optString(
									"access_token", "");
							PreferenceUtil.putPreference(mContext,
									"_AccessToken", Constant.mAcessToken);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});

		RequestQueue queue = getRequestQueue();
		queue.add(request);
	}

	private boolean showPopupMenu = false;
	private PopupWindow mPop = null;

	public void hideMorePop() {

		if (mPop != null) {
			mPop.dismiss();
			btn_right_top.startAnimation(MyAnimations.getRotateAnimation(-45,
					0, 300));
			mPop = null;
		}
	}

	public boolean isMorePopShowing() {

		return (mPop == null ? false : mPop.isShowing());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);

		hideMorePop();
	}

	public void showMorePop() {

		if (mPop != null) {
			mPop.dismiss();
			mPop = null;
		}
		startMessageActivity();

	}

	private void startScanActivity() {
		Intent intent = new Intent(HomeActivity.this, MipcaActivityCapture.class);
		startActivity(intent);
	}

	private void startMessageActivity() {
		Intent intent = new Intent(HomeActivity.this, MMessageActivity.class);
		startActivity(intent);

	}

}
