/*
 * Hosts a web page in a WebView and links its JavaScript to native login, address, payment,
 * sharing, store and chat screens. onCreate reads the page URL from the intent, takes a location
 * snapshot, sets up the two JavaScript interfaces and the web clients, loads the page and asks the
 * server for a custom share link. JsHandler runs on the WebView's JavaScript thread, so it posts
 * Messages that mainHandler handles on the main thread; isOwnPage reads the current URL on the UI
 * thread and allows the utoken to be exposed only when that URL's host is in OWN_HOSTS. A pay
 * request fetches the order, runs PayTask on a worker thread, and mHandler turns the result into a
 * server notice and a success or failure page.
 */
package com.pelvinor.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.AlipayPayUtil;
import com.alipay.sdk.pay.demo.PayResult;
import com.android.luofang.model.OrderInfo;
import com.android.luofang.model.PayModel;
import com.android.luofang.model.ShopAddrModel;
import com.android.pelvinor.view.ChatCustomUI;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.pelvinor.application.MyApplication;
import com.pelvinor.base.ParentActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.manager.ShareManager;
import com.pelvinor.ui.MyActivity;
import com.pelvinor.ui.NewMyWebViewActivity;
import com.pelvinor.ui.ShopAddressActivity;
import com.pelvinor.util.JsonParser;
import com.pelvinor.util.MD5;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestGet;
import com.pelvinor.volley.StringRequestPost;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses inherited ParentActivity members: the share popup methods, getRequestQueue, mContext and
 * exit. The onReadBundle, initData and initUI overrides fill in this screen's own state.
 */
public class SecondLevelPageActivity extends ParentActivity {
    /**
     * Bound in initUI and used by every handler below, so initUI must run before initWebView,
     * back() and any load.
     */
    WebView wv;
    protected View back;
    /**
     * Replaced in initData by the "Second_Level_Url" extra, which is null when the extra is
     * missing.
     */
    protected String mUrl = "";
    protected String urlString;

    /**
     * The global names under which JsHandler and JsInfo are exposed to page scripts; page code
     * must call them by exactly these names.
     */
    private static final String JS_Info_Name = "_WebView_JS_Common";
    private static final String JS_Info_GPS = "_WebView_JS_Info";
    public static final String PARTNER = "";
    public static final String SELLER = "";
    public static final String RSA_PRIVATE = "";
    public static final String RSA_PUBLIC = "";
    /**
     * Boxed values that stay null until a last known location is found, in which case JsInfo
     * reports "null,null".
     */
    private Double latitude;
    private Double longitude;
    /**
     * Created only when the GPS provider is off, and kept so that onDestroy can unregister it.
     */
    private LocationListener locationListener;

    static int index = 0;
    /**
     * The SDK_ codes are handled by mHandler, and the MSG_JS_ codes by the switch in mainHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    public static final int MSG_JS_AOUBT = 9;
    private static final int MSG_JS_PAY = 3;
    private static final int MSG_JS_LOGIN = 4;
    private static final int MSG_JS_REDIRECT = 5;
    private static final int MSG_JS_SHARE = 6;
    private static final int MSG_JS_PAY_VIP = 7;
    public static final int MSG_JS_MAP_SHOP = 8;
    public static final int MSG_JS_SHOUHU = 10;
    public static final int MSG_JS_SHARESHOP = 11;
    /**
     * The intent extra key that onReadBundle reads into mLink and openNewMyWebView writes for the
     * next web screen.
     */
    public static final String Link_Tag = "LINK";
    // 本应用自己的站点：只有这些站点的网页能取到 utoken
    private static final List<String> OWN_HOSTS = Arrays.asList("api.example", "h.mall.example", "h.portal.example",
            "h.shopcircle.example", "h.appvendor.example", "h.cloudshare.example", "h.shareapp.example",
            "h.app-host.example", "h.example", "api.shop.example", "h.shop.example", "www.appvendor.example",
            "www.cloudshare.example");

    /**
     * When this is non-empty, initWebView loads it with the current utoken appended.
     */
    String mLink = "";

    SwipeRefreshLayout swipe_layout;

    /**
     * Filled asynchronously by getCustomString; share requests from the page do nothing while it
     * is still empty.
     */
    private String customUrl;
    /**
     * Set by getOrderInfo just before pay() starts, and read when the payment result comes back,
     * to choose the success or failure page.
     */
    OrderInfo mCurrOrder;
    /**
     * Holds the order_id of the latest JavaScript pay request; it is written on the JavaScript
     * thread.
     */
    String mOId = "";
    /**
     * Runs on the main thread and receives the results that the pay and check worker threads post,
     * so that it can show toasts and load pages in wv.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Parses the raw string that PayTask.pay returned into a status, a result and
                    // a trade number.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Log.i("Guo", "resultInfo = " + resultInfo);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(SecondLevelPageActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        // The trade number from the payment result is what gets reported to the
                        // server as the paid order.
                        String out_trade_no = payResult.getOutTradeNo();
                        String o_id = mCurrOrder.getO_id();
                        // Reports the success to the server, with the payment way given as the
                        // literal channel string. Afterwards the page moves to the order's success
                        // URL when the order has one.
                        noticeServerAfterPaySuccess(out_trade_no, mOId, "alipaywap");
                        if (mCurrOrder != null && !TextUtils.isEmpty(mCurrOrder.getSuccess_url())) {
                            wv.loadUrl(mCurrOrder.getSuccess_url());
                        }
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(SecondLevelPageActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(SecondLevelPageActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            if (mCurrOrder != null && !TextUtils.isEmpty(mCurrOrder.getFail_url())) {
                                wv.loadUrl(mCurrOrder.getFail_url());
                            }
                        }
                        if (mCurrOrder != null && !TextUtils.isEmpty(mCurrOrder.getFail_url())) {
                            wv.loadUrl(mCurrOrder.getFail_url());
                        }

                    }
                    break;
                }
                // msg.obj is the Boolean from checkAccountIfExist, shown as-is in the toast.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(SecondLevelPageActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * JavaScript bridge calls arrive off the main thread. This handler moves them onto it so they
     * can start activities, queue requests and touch wv.
     */
    public Handler mainHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Starts the payment flow: msg.obj is the PayModel parsed from the page's JSON,
                // and its order id is used to fetch the full order.
                case MSG_JS_PAY:
                    PayModel pay = (PayModel) msg.obj;
                    getOrderInfo(pay);
                    break;
                case MSG_JS_LOGIN:
                    goToLogin((String)msg.obj);
                    break;
                case MSG_JS_REDIRECT:
                    goToRedirect((String) msg.obj);
                    break;
                case MSG_JS_SHOUHU:
                    goToShouhu((String)msg.obj);
                    break;
                // The obj, invite or shareshop, is not read here; both show the same popup, and
                // only once customUrl has arrived.
                case MSG_JS_SHARE:
                    if (!TextUtils.isEmpty(customUrl)) {
                        showSharePop(wv, customUrl);
                    }
                    break;
            }
        }
    };

    /**
     * getLocation runs first so that coordinates exist before the page asks for them. initData
     * sets mUrl and initUI binds wv before initWebView and loadurl use them. back() needs the back
     * view from initUI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_level_page);
        getLocation();
        initData();
        initUI();
        initWebView();
        loadurl(wv, mUrl);
        updateShareBtnState(mUrl);
        // Asynchronous: the share link lands in customUrl later, so shares requested before it
        // arrives are ignored.
        getCustomString("19", ShareKey.J_ID);
        back();

    }

    /**
     * Takes one snapshot of the coordinates. If GPS is on, it uses the GPS last fix. Otherwise it
     * registers for network updates every 1000 ms with a 0 m minimum distance and reads the
     * network last fix. The listener only logs, so latitude and longitude keep the snapshot taken
     * here.
     */
    private void getLocation() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();

            }
        } else {
            locationListener = new LocationListener() {

                // Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                // Provider被enable时触发此函数，比如GPS被打开
                @Override
                public void onProviderEnabled(String provider) {

                }

                // Provider被disable时触发此函数，比如GPS被关闭
                @Override
                public void onProviderDisabled(String provider) {

                }

                // 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        Log.e("Map", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
                    }
                }
            };
            // The registration is kept in locationListener and removed in onDestroy.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude(); // 纬度
                longitude = location.getLongitude(); // 经度
            }
        }

    }

    /**
     * The back button first walks the WebView history and closes the screen only when there is no
     * page left to go back to.
     */
    public void back() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (wv.canGoBack()) {
                    wv.goBack();// 返回前一个页面
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onReadBundle(Bundle savedInstanceState) {
        super.onReadBundle(savedInstanceState);
        if (getIntent() != null) {
            // getStringExtra gives null when the extra is missing; initWebView checks with
            // TextUtils.isEmpty, which accepts null.
            mLink = getIntent().getStringExtra(Link_Tag);
        }
    }

    @Override
    protected void initData() {
        super.initData();

        mUrl = getIntent().getStringExtra("Second_Level_Url");
        Log.i("Yanzi", "mUrl = " + mUrl);
    }

    @Override
    protected void initUI() {
        ShareManager.getInstance().initialize(this);
        super.initUI();
        // back() and initWebView dereference these views, so they must be bound here before those
        // run.
        wv = (WebView) findViewById(R.id.wv);
        back = findViewById(R.id.back);
    }

    // 请求分享活动的自定义链接
    private void getCustomString(String av_id, String jid) {
        String uuid = UUID.randomUUID().toString();
        uuid = MD5.getMD5String(uuid);
        boolean isFirstInstall = PreferenceUtil.getPreferenceBoolean(getApplicationContext(), "Key_Is_First",
                true);
        String kid = "";
        if (isFirstInstall) {
            kid = "";
        } else {
            kid = PreferenceUtil.getPreference(getApplicationContext(), "Key_VCID");
        }

        // The key is the MD5 of Constant.token followed by expiretime, and expiretime is sent
        // alongside so the server can rebuild it. For example, a clock of 1000 ms gives expiretime
        // "1150" and hashes token + "1150".
        String expiretime = Long.toString((System.currentTimeMillis() + 150));
        String key = Constant.token + expiretime;
        key = MD5.getMD5String(key);

        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("expiretime", expiretime);
        params.put("av_id", av_id);


        params.put("jid", jid);

        //从新生成链接
        String url = UrlParser.getCompleteUrl("http://api.example/Api/activeShare?", params);
        StringRequestGet request = new StringRequestGet(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // If parsing fails, customUrl keeps its old value, so sharing stays off.
                    customUrl = JsonParser.paraseCustomString(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("Yanzi", "telServerCid---error = " + volleyError.getMessage());
            }
        });
        MyApplication.getRequestQueue().add(request);
    }

    /**
     * Where a setting is set more than once, the last call wins. Cache mode ends as LOAD_DEFAULT
     * and layout ends as NARROW_COLUMNS. The anonymous WebViewClient below replaces
     * MyWebViewClient, and the empty WebChromeClient replaces the earlier one.
     */
    public void initWebView() {//设置

        wv.addJavascriptInterface(new JsHandler(), JS_Info_Name);
        wv.addJavascriptInterface(new JsInfo(), JS_Info_GPS);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        wv.setDownloadListener(new MyWebViewDownLoadListener());
        wv.getSettings().setBlockNetworkImage(false);
        wv.setWebChromeClient(new WebChromeClient());
        wv.setWebViewClient(new MyWebViewClient());
        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.getSettings().setBlockNetworkImage(false);
        WebSettings settings = wv.getSettings();
        settings.setUseWideViewPort(true);
        //使用自适应
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //启用JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setBlockNetworkImage(false);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        // Routes each navigation. mailto, geo and tel links go to the system viewer. A home page
        // closes through exit(). A user-center page returns RESULT_OK with the URL to the caller.
        // Any other URL is loaded in this view.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("Yanzi", "secondlevelpageactivity-----------shouldOverride-------url = "+url);
                boolean result = false;
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    wv.goBack();
                    result = true;
                } else {
                    if(Utils.getInstance().isHomePage(url)) {
                        exit();
                        result = true;
                    } else if(Utils.getInstance().isUserCenterPage(url)) {
                        Intent i = new Intent(SecondLevelPageActivity.this, MyActivity.class);
                        i.putExtra("URL", url);
                        // MyActivity is only the target class of the result intent; the caller
                        // reads the "URL" extra from the result.
                        setResult(RESULT_OK, i);
                        finish();
                        result = true;
                    } else {
                        loadurl(view, url);
                        result = false;
                    }

                }
                return result;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("Yanzi", "onPageFinished, url = " + url);
                // Keeps the share state in step with every page that finishes loading.
                updateShareBtnState(url);
            }
        });
        wv.setWebChromeClient(new WebChromeClient() {
        });

        // Adds utoken as another query parameter. For example, "a?b=1" becomes "a?b=1&utoken=T"
        // and "a" becomes "a?utoken=T".
        if (!TextUtils.isEmpty(mLink)) {
            if (mLink.contains("?")) {
                wv.loadUrl(mLink + "&utoken=" + Constant.mUToken);
            } else {
                wv.loadUrl(mLink+"?utoken=" + Constant.mUToken);
            }
        }
    }

    /**
     * Both loaders pass the URL straight to WebView.loadUrl; loadurl also takes the target view,
     * as the WebViewClient callbacks need.
     */
    public void loadUrl(String url) {
        wv.loadUrl(url);
    }

    public void loadurl(WebView view, String url) {
        view.loadUrl(url);
    }

    /**
     * The back key first pops WebView history and refreshes the share state, then closes an open
     * share popup, and only then falls back to the default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
            wv.goBack();
            updateShareBtnState(wv.getUrl());
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isShowingSharePop()) {
            dismissSharePop();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Hands every download to an external app with ACTION_VIEW instead of downloading inside the
     * WebView.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Keeps default navigation and cancels the load on any SSL error, so a page with a bad
     * certificate does not show.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("Guo", "url = " + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }


    }

    /**
     * Returns "longitude,latitude" with longitude first and ignores its argument. For example, a
     * fix at lat 39.9, lng 116.4 gives "116.4,39.9".
     */
    public class JsInfo {
        @JavascriptInterface
        public String VersionName(String geolocation) {
            return String.valueOf(longitude) + "," + String.valueOf(latitude);
        }
    }

    /**
     * Dispatches on the JSON "type" field. It returns the utoken for login and getutoken only to
     * own pages, and the version name for getVersion. Every other path, including parse failures,
     * returns "". Many types are not exclusive ifs, but each message has a single type.
     */
    public class JsHandler {
        @JavascriptInterface
        public String VersionName(String str) {
            try {
                Log.e("jsStr", str);
                JSONObject json = new JSONObject(str);
                //{"type":"login", "linkurl":"http://wwwwwww"}
                String type = json.optString("type");
                String linkurl = "";
                // A missing or empty type stops here, before any dispatch.
                if (TextUtils.isEmpty(type)) {
                    return "";
                }
                // 登陆
                if ("login".equals(type)) {
                    linkurl = json.optString("linkurl");

                    // With no token, login asks the main thread to open WXEntryActivity with the
                    // page's return URL, and the page gets "".
                    if (TextUtils.isEmpty(Constant.mUToken)) {
                        Message msg = new Message();
                        msg.what = MSG_JS_LOGIN;
                        msg.obj = linkurl;
                        mainHandler.sendMessage(msg);
                        return "";
                    }
                    // The token is returned only when the page currently shown is on one of
                    // OWN_HOSTS.
                    return isOwnPage() ? Constant.mUToken : "";
                } else if ("getutoken".equals(type)) {
                    linkurl = json.optString("linkurl");
                    // Unlike login, this branch posts nothing to mainHandler, so without a token
                    // it only returns "" and no login screen opens.
                    if (TextUtils.isEmpty(Constant.mUToken)) {
                        Message msg = new Message();
                        msg.what = MSG_JS_LOGIN;
                        msg.obj = linkurl;
                        return "";
                    }
                    return isOwnPage() ? Constant.mUToken : "";
                } else if ("address".equals(type)) {
                    linkurl = json.optString("linkurl");
                    Message msg = new Message();
                    msg.what = MSG_JS_SHOUHU;
                    // Other sites' return URLs are blanked before the address screen gets them;
                    // goToShouhu then picks login or the address screen.
                    msg.obj = isOwnPage() ? linkurl : "";
                    mainHandler.sendMessage(msg);
                }
                // 支付
                if ("pay".equals(type)) {
                    Gson gson = new Gson();
                    // The whole JSON string is mapped to PayModel. mOId is set here, before the
                    // main thread fetches the order.
                    PayModel pay = gson.fromJson(str, PayModel.class);
                    Message msg = new Message();
                    mOId = pay.getOrder_id();
                    msg.obj = pay;
                    msg.what = MSG_JS_PAY;
                    mainHandler.sendMessage(msg);

                }
                // 页面转向
                if ("redirect".equals(type)) {
                    // The target comes from "data"; goToRedirect acts only on "userindex".
                    String dst = json.optString("data");
                    Message msg = new Message();
                    msg.obj = dst;
                    msg.what = MSG_JS_REDIRECT;
                    mainHandler.sendMessage(msg);
                }
                // 分享
                if ("invite".equals(type) || "shareshop".equals(type)) {
                    Message msg = new Message();
                    msg.obj = type;
                    msg.what = MSG_JS_SHARE;
                    mainHandler.sendMessage(msg);
                }
                if ("upgradevip".equals(type)) {
                    Message msg = new Message();
                    msg.obj = type;
                    msg.what = MSG_JS_PAY_VIP;
                    mainHandler.sendMessage(msg);
                }
                // 返回当前版本名 getVersion
                if ("getVersion".equals(type)) {
                    PackageManager packageManager = getPackageManager();
                    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    return packInfo.versionName;
                }
                //经纬度显示店铺位置 mapgps
                if ("mapgps".equals(type)) {
                    Gson gson = new Gson();
                    ShopAddrModel addr = gson.fromJson(str, ShopAddrModel.class);
                    Message msg = new Message();
                    msg.what = MSG_JS_MAP_SHOP;
                    msg.obj = addr;
                    mHandler.sendMessage(msg);
                }

                // 请求商品分享数据 sharegood
                if ("sharegood".equals(type)) {
                    // loadShareData queues a Volley request, whose response Volley delivers on the
                    // main thread, where the share menu is shown.
                    String gid = json.optString("gid");
                    loadShareData(gid);
                }

                // 进入店铺
                if ("enterstore".equals(type)) {
                    String url = json.optString("url");

                    openNewMyWebView(url + "/utoken/" + (isOwnPage() ? Constant.mUToken : ""));

                }
                // 购物车数量变化 cartgood
                if ("cartgood".equals(type)) {
                    Log.d("###########################", json.optString("data"));
                    // "data" holds a JSON string that is parsed on its own; an invalid string
                    // throws JSONException, which is caught below.
                    JSONObject cartData = new JSONObject(json.optString("data"));

                    String goodId = cartData.optString("good_id");
                    String goodNum = cartData.optString("good_num");
                    String goodPrice = cartData.optString("good_price");
                }
                // 在线客服
                if ("kefu".equals(type)) {
                    String data = json.optString("data");//客户im_id
                    Log.d("kefu", data);
                }

                // Stores the contact's open id, phone and name in ChatCustomUI's static fields
                // before the chat intent is built, then opens the chat for mhid_open.
                if ("1".equals(type)) {
                    String mhid = json.optString("mhid");//客户im_id
                    String mhid_open = json.optString("mhid_open");
                    String s_name = json.optString("name");
                    String s_tel = json.optString("tel");
                    ChatCustomUI.userid = mhid_open;
                    ChatCustomUI.mobile = s_tel;
                    ChatCustomUI.username = s_name;
                    Intent intent = MyApplication.getInstance().getIMKit().getChattingActivityIntent(mhid_open);
                    startActivity(intent);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            return "";
        }

        // 网页调用不在主线程，当前网页的地址在主线程读取
        private boolean isOwnPage() throws InterruptedException, ExecutionException {
            // WebView.getUrl must be read on the UI thread. runOnUiThread queues the task, and
            // get() blocks this thread until it has run. The host must match an entry exactly; a
            // null URL or null host gives false.
            FutureTask<String> pageUrl = new FutureTask<String>(new Callable<String>() {
                @Override
                public String call() {
                    return wv.getUrl();
                }
            });
            runOnUiThread(pageUrl);
            String url = pageUrl.get();
            return url != null && OWN_HOSTS.contains(Uri.parse(url).getHost());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the activity lifecycle on to the WebView so its page processing resumes and
        // pauses along with the screen.
        wv.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        wv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Present only when getLocation took the network-provider path.
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    /**
     * Returns at once for a null or empty URL; for any other URL it also returns without doing
     * more.
     */
    private void updateShareBtnState(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
    }

    /**
     * call alipay sdk pay. 调用SDK支付
     */
    public void pay(OrderInfo order) {
        // 订单
        String orderInfo = AlipayPayUtil.getOrderInfo(order.getTitle(), order.getSname(), order.getO_price(), order.getO_id(), order.getNotify_url());

        // 对订单做签名
        Log.i("Guo", "before...sign");
        String sign = AlipayPayUtil.sign(orderInfo);
        Log.i("Guo", "after...sign = " + sign);
        try {
            // 仅需对sign 做URL编码
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // 完整的符合支付宝参数规范的订单信息
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + AlipayPayUtil.getSignType();

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(SecondLevelPageActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * check whether the device has authentication alipay account.
     * 查询终端设备是否存在支付宝认证账户
     */
    public void check(View v) {
        // Runs the account check on a worker thread and posts the Boolean to mHandler as
        // SDK_CHECK_FLAG.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(SecondLevelPageActivity.this);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();
    }

    /**
     * POSTs utoken and oid. A non-null OrderInfo is stored in mCurrOrder before pay() so the
     * result handler can find its URLs. Gson returns null for an empty body, and in that case
     * nothing happens.
     */
    private void getOrderInfo(PayModel pay) {
        String url = String.format("http://api.example/Api/orderinfo?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<>();
        params.put("utoken", Constant.mUToken);
        params.put("oid", pay.getOrder_id());

        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Guo", "getOrderInfo, response = " + response);
                Gson gson = new Gson();
                OrderInfo order = gson.fromJson(response, OrderInfo.class);
                if (order != null) {
                    mCurrOrder = order;
                    pay(order);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("1111111111111111" + volleyError + "22222222222222222");
            }
        });
        getRequestQueue().add(request);

    }

    private void goToLogin(String linkurl){
        // The return URL goes in "_back_url" so the login screen knows where to send the user
        // afterwards.
        Intent intent = new Intent(this, WXEntryActivity.class);
        intent.putExtra("_back_url", linkurl);
        startActivity(intent);
    }

    /**
     * Without a token it opens login with no return URL; otherwise it opens the address screen
     * with the return URL.
     */
    private void goToShouhu(String linkurl) {
        if (TextUtils.isEmpty(Constant.mUToken)) {
            Intent intent = new Intent(this, WXEntryActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, ShopAddressActivity.class);
            intent.putExtra("_back_url", linkurl);
            startActivity(intent);
        }
    }

    private void noticeServerAfterPaySuccess(String tradeNo, String oid, String type) {
        // POSTs the trade number under "oid" and the payment way under "pway", and shows the raw
        // server response in a toast.
        String url = String.format("http://api.example/Api/paysuccess?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<>();
        params.put("utoken", Constant.mUToken);
        params.put("oid", tradeNo);
        params.put("pway", type);

        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ToastUtil.show(mContext, response);
                Log.i("Guo", "noticeServerAfterPaySuccess = " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("Guo", "error = " + volleyError.getMessage());
            }
        });
        getRequestQueue().add(request);


    }

    private void goToRedirect(String dst) {
        // Only "userindex" closes this screen; any other value is ignored.
        if (dst.equals("userindex")) {
            finish();
        }
    }

    /**
     * POSTs utoken and gid. The response must contain linkurl, title, description and img; if any
     * is missing, getString throws, the exception is swallowed and no menu opens.
     */
    private void loadShareData(String gid) {
        String url = String.format("http://api.example/Api/shareGoods?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<>();
        params.put("utoken", Constant.mUToken);
        params.put("gid", gid);
        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    String shareUrl = obj.getString("linkurl");
                    String shareContent = obj.getString("title");
                    String description = obj.getString("description");
                    String img = obj.getString("img");
                    showSharePopMenu(shareContent, shareUrl, img, description);

                } catch (JSONException e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(mContext, "请求失败," + error.getMessage());
            }
        });
        getRequestQueue().add(request);
    }

    @Override
    protected boolean isNeedShare() {
        return true;
    }


    private void openNewMyWebView(String url) {
        // Passes the URL under Link_Tag, the same key this activity reads into mLink, so the next
        // screen can load it.
        Intent intent = new Intent(this, NewMyWebViewActivity.class);
        intent.putExtra(Link_Tag, url);
        startActivity(intent);
    }
}
