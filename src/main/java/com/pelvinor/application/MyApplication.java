/*
 * Application subclass that sets up process-wide services at start: a Volley request queue, the
 * image loader, the Baidu map SDK, push, and the IM kit. It also reads the app version and the
 * saved token and jid into static fields. mInstance and the request queue are static, so
 * getInstance and getRequestQueue return null until onCreate has run. The class also keeps a list
 * of activities for finishAll, fetches the user profile into preferences, and keeps the path of a
 * cached default IM photo.
 */
package com.pelvinor.application;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.wxlib.util.SysUtil;
import com.android.luofang.model.UserModel;
import com.android.pelvinor.view.ChatCustomUI;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.android.xiantao.R;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.FileUtil;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.StringUtils;
import com.pelvinor.util.Utils;
import com.pelvinor.volley.StringRequestPost;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class MyApplication extends Application {

    public static MyApplication mInstance = null;
    private static RequestQueue mQueue;
    /*
     * 是否下载
	 */
    public static boolean downloaded = false;
    /**
     * Defaults that onCreate overwrites from the package info unless that lookup fails.
     */
    public static int versionCode = 1;
    public static String versionName = "1.0.1";

    public static boolean isUp = true;

    /**
     * Holds strong references added by addActivity. finishAll is the only code that removes them,
     * so an activity that finishes by itself stays listed until then.
     */
    private LinkedList<Activity> activityList = new LinkedList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mQueue = Volley.newRequestQueue(this);
        Utils.getInstance().setContext(this);
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration.createDefault(this);
        ImageLoader.getInstance().init(configuration);
        // The Baidu map SDK is initialised here, before any map view in the app is created.
        SDKInitializer.initialize(this);
        mInstance = this;
        mQueue.stop();
        mQueue = Volley.newRequestQueue(this);
        Utils.getInstance().setContext(this);
        mQueue.stop();
        // The queue is rebuilt several times above, each earlier one stopped. This last one, on
        // the application context, is the one getRequestQueue and HttpPost use.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        initImageLoader();
        // 个推
        PushManager.getInstance().initialize(getApplicationContext());
        // 版本号
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initAliBaiChuan();
        // Runs last, so Constant.mUToken and ShareKey.J_ID hold the saved values once onCreate
        // returns.
        loadConstantFromPreference();
    }

    public static RequestQueue getRequestQueue() {
        return mQueue;
    }

    public void finishAll() {
        for (Activity act : activityList) {
            act.finish();

        }
        activityList.clear();

    }

    public void addActivity(Activity act) {
        activityList.add(act);
    }

    public void HttpPost(StringRequestPost request) {
        // Lazily creates a queue if none exists, so the request is still queued when called before
        // onCreate has built one.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        mQueue.add(request);

    }

    // 获取一个MyApplication实例
    public static MyApplication getInstance() {
        return mInstance;
    }

    public void getUserInfo() {
        // The access token goes into the query string and the user token into the POST body. A
        // null access token is formatted as the text "null".
        String url = String.format("https://api.example/Api/mobile_userinfo?access_token=%s", Constant.mAcessToken);
        Map<String, String> params = new HashMap<String, String>();
        params.put("utoken", Constant.mUToken);
        StringRequestPost request = new StringRequestPost(url, params,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e("userinfo", response);
                        // An empty body, unparsable JSON, or a missing nickname or balance all
                        // return before anything is stored, so a partial profile is never written.
                        if (StringUtils.isEmpty(response)) {
                            return;
                        }
                        Gson gson = new Gson();
                        UserModel user = null;
                        try {
                            user = gson.fromJson(response,
                                    UserModel.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        if (user == null) {
                            return;
                        }

                        String u_id = user.getM_uid();
                        String jid = user.getM_jid();
                        String nickname = user.getM_nickname();
                        String avatar = user.getM_avatar();
                        String phone = user.getM_phone();
                        String u_balance = user.getU_balance();
                        if (TextUtils.isEmpty(nickname)) {
                            return;
                        }
                        if (TextUtils.isEmpty(u_balance)) {
                            return;
                        }

                        // Each field goes under its own preference key, and the avatar is stored
                        // twice, under "_Avatar" and "_flu_avatar". Errors from the request are
                        // ignored.
                        PreferenceUtil.putPreference(getInstance(), "_Ubalance", u_balance);
                        PreferenceUtil.putPreference(getInstance(), "_u_id", u_id);
                        PreferenceUtil.putPreference(getInstance(), ShareKey.J_ID, jid);
                        PreferenceUtil.putPreference(getInstance(), "_Avatar", avatar);
                        PreferenceUtil.putPreference(getInstance(), "_PHONE", phone);

                        PreferenceUtil.putPreference(getInstance(), "_flu_avatar", user.getM_avatar());

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        MyApplication.getRequestQueue().add(request);
    }

    private void initImageLoader() {
        // This configuration tuning is custom. You can tune every option, you may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // 5 - 2 gives loader threads priority 3, below normal UI work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with files named by MD5 of the image
        // URI.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested images first, which favours rows currently on
        // screen while scrolling.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app

        // Initialize ImageLoader with configuration, in place of the default one onCreate set first.
        ImageLoader.getInstance().destroy();
        ImageLoader.getInstance().init(config.build());
    }

    YWIMKit mIMKit;

    private void initAliBaiChuan() {
        SysUtil.setApplication(this);
        // Inside the TCMS service process the IM SDK is not initialised; only the app's own
        // process runs the init and UI binding.
        if (SysUtil.isTCMSServiceProcess(this)) {
            return;
        }
        YWAPI.init(this, "YOUR_APP_KEY");
        // 初始化完成后进行 UI 自定义
        AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT, ChatCustomUI.class);
    }

    public YWIMKit getIMKit() {
        // Returns the kit from YWAPI.
        return YWAPI.getIMKitInstance();
    }

    private void loadConstantFromPreference() {
        Constant.mUToken = PreferenceUtil.getPreference(this, "_UToken");
        // The jid is read from the "jid" key and keeps the current ShareKey.J_ID when the key is
        // absent.
        ShareKey.J_ID = PreferenceUtil.getPreference(this, "jid", ShareKey.J_ID);

    }

    /**
     * Decodes the push drawable, saves it as a JPEG in the cache, and records the returned path
     * under "_local_im_photo" before returning it.
     */
    private String cacheLocalIMPhoto() {
        Bitmap defaultPhoto = BitmapFactory.decodeResource(getResources(), R.drawable.push);
        String fileName = "local_im_photo.jpg";
        String ret = FileUtil.saveJpegToCache(defaultPhoto, fileName);
        PreferenceUtil.putPreference(this, "_local_im_photo", ret);
        return ret;
    }

    public String getLocalIMPhoto() {
        String ret;
        ret = PreferenceUtil.getPreference(this, "_local_im_photo");
        File f = new File(ret);
        // If the stored file is gone, the photo is written again, so callers always get the path
        // of a freshly checked file.
        if (!f.exists()) {
            ret = cacheLocalIMPhoto();
        }
        return ret;
    }
}
