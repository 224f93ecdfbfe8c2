/*
 * Runs the app's main screen: a TabHost whose four tabs each host an activity, switched by four
 * bottom radio buttons, plus startup of the Baidu navigation engine. onCreate starts the engine,
 * sets the layout, builds the tabs in initData and then binds the views in initUI. A checked radio
 * button selects a tab by its tag, and onResume sets the button to match the current tab.
 * getInstance exposes the activity so callers can send it back to the home tab, collapse or
 * restore the bottom bar, or dismiss the share dialog.
 */
package com.pelvinor.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.android.pelvinor.view.CartActivity;
import com.android.pelvinor.view.ApiHttpMap;
import com.android.pelvinor.view.ShareMenuDialog;
import com.android.pelvinor.view.ZActivityManager;
import com.android.xiantao.R;
import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.UiUtil;

public class MainActivity extends TabActivity implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds the most recently created activity; it is null until onCreate reaches its last
     * assignment.
     */
    private static MainActivity mInstance;

    /**
     * These tags tie each tab added in setupIntent to the tag switching in onCheckedChanged and
     * updateTabIconByTag, so a renamed tag must stay the same in all three places.
     */
    private String TAB1 = "home_tab";
    private String TAB2 = "scan_tab";
    private String TAB3 = "near_tab";
    private String TAB4 = "my_tab";
    private TabHost mHost;

    /**
     * True while the radio bar has full height; hideBottomTab and showBottomTab check it, so a
     * repeated call in the same direction does nothing.
     */
    private boolean showBottomTab = true;
    LinearLayout parent_layout;

    RadioGroup radio_group;
    RadioButton radiobtn_1;
    RadioButton radiobtn_2;
    RadioButton radiobtn_3;
    RadioButton radiobtn_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed again in onDestroy.
        ZActivityManager.getInstance().addActivity(this);
        // 初始化LBS引擎
        initLBSEngine();
        // getTabHost and findViewById both read this layout, so initData and initUI must run after
        // it.
        setContentView(R.layout.activity_main);
        initData();
        initUI();
        // Assigned only after initUI has bound the radio buttons, so refresh and refresh1 can use
        // them through getInstance.
        mInstance = this;
        Log.e("uid",PreferenceUtil.getPreference(this,"_u_id"));
    }

    public static MainActivity getInstance() {
        return mInstance;
    }

    private void initData() {
        mHost = getTabHost();
        setupIntent();
    }

    @Override
    protected void onDestroy() {
        ZActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Clicking radiobtn_1 checks it, and onCheckedChanged then switches to the home_tab tag. The
     * home page is then told to refresh. Finally the stored uid, the ShareKey.J_ID value and the
     * given url go into a map passed to setHttpListener with the "/ScanAdd" path, and its
     * onSuccess callback ignores the reply.
     */
    public void refresh(String url) {
        radiobtn_1.performClick();
        HomeActivity.getInstance().refreshUrl();
        ApiHttpMap httpMap = new ApiHttpMap();
        httpMap.putDataMap("uid", PreferenceUtil.getPreference(this, "_u_id"));
        httpMap.putDataMap("sid", ShareKey.J_ID);
        httpMap.putDataMap("url", url);

        httpMap.setHttpListener("/ScanAdd", new ApiHttpMap.HttpListener() {
            @Override
            public void onSuccess(String data, int status) {

            }
        });
    }

    /**
     * Does the same tab switch and home refresh as refresh, with no request.
     */
    public void refresh1(String url) {
        radiobtn_1.performClick();
        HomeActivity.getInstance().refreshUrl();

    }

    ImageView tianjia;
    ShareMenuDialog shareMenuDialog;

    /**
     * Dismisses whichever dialog was created by the most recent tap on tianjia.
     */
    public void dismissShareDialog() {
        shareMenuDialog.dismiss();
    }

    private void initUI() {
        parent_layout = (LinearLayout) findViewById(R.id.parent_layout);

        radio_group = (RadioGroup) findViewById(R.id.radio_group);
        radiobtn_1 = (RadioButton) findViewById(R.id.radiobtn_1);
        radiobtn_2 = (RadioButton) findViewById(R.id.radiobtn_2);
        radiobtn_3 = (RadioButton) findViewById(R.id.radiobtn_3);
        radiobtn_4 = (RadioButton) findViewById(R.id.radiobtn_4);

        radiobtn_1.setOnCheckedChangeListener(this);
        radiobtn_2.setOnCheckedChangeListener(this);
        radiobtn_3.setOnCheckedChangeListener(this);
        radiobtn_4.setOnCheckedChangeListener(this);

        tianjia = (ImageView) findViewById(R.id.tianjia);
        tianjia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog and replaces the field, so only the latest one can
                // be dismissed through dismissShareDialog.
                shareMenuDialog = new ShareMenuDialog();
                shareMenuDialog.showDiaglog();
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button being unchecked fires this callback too, so acting only on isChecked means
        // one tab switch per selection.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radiobtn_1:
                    mHost.setCurrentTabByTag(TAB1);
                    break;
                case R.id.radiobtn_2:
                    mHost.setCurrentTabByTag(TAB2);
                    break;
                case R.id.radiobtn_3:
                    mHost.setCurrentTabByTag(TAB3);
                    break;
                case R.id.radiobtn_4:
                    mHost.setCurrentTabByTag(TAB4);
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tab may have changed while the activity was paused, so the bar is brought back in
        // line with it.
        updateTabIconByTag();
    }

    // ------------------------------------------------------
    //
    // 【下面是关于TabHost及其子页面一些相关逻辑】
    //
    // ------------------------------------------------------

    /** 创建TabHost -> TabSpec的工具方法 */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                         final Intent content) {
        // Each spec pairs a tag with a label, an icon selector and the Intent of the activity
        // shown as that tab's content.
        return mHost
                .newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon))
                .setContent(content);
    }

    /** 创建TabHost（底部导航）并且设置各个子页面Intent对应关系 */
    private void setupIntent() {
        // The tabs are added in the order home_tab, scan_tab, near_tab, my_tab, with content
        // HomeActivity, CategoryActivity, CartActivity and MyActivity in that order.
        mHost = this.getTabHost();
        mHost.addTab(buildTabSpec(TAB1, R.string.home,
                R.drawable.tab_home_item_bg_selector,
                new Intent(this.getApplicationContext(), HomeActivity.class)));
        mHost.addTab(buildTabSpec(TAB2, R.string.scan,
                R.drawable.tab_scan_item_bg_selector, new Intent(this
                        .getApplicationContext(), CategoryActivity.class)));
        mHost.addTab(buildTabSpec(TAB3, R.string.near,
                R.drawable.tab_near_item_bg_selector,
                new Intent(this.getApplicationContext(), CartActivity.class)));
        mHost.addTab(buildTabSpec(TAB4, R.string.my,
                R.drawable.tab_my_item_bg_selector,
                new Intent(this.getApplicationContext(), MyActivity.class)));
    }

    /** 根据当前tag更新底部导航条显示 */
    private void updateTabIconByTag() {
        String currTag = mHost.getCurrentTabTag();
        // scan_tab has no branch, so when that tab is current no radio button is checked here.
        if (currTag.equals(TAB1)) {
            radiobtn_1.setChecked(true);
        } else if (currTag.equals(TAB3)) {
            radiobtn_3.setChecked(true);
        } else if (currTag.equals(TAB4)) {
            radiobtn_4.setChecked(true);
        }
    }

    /** 隐藏Tab */
    public void hideBottomTab() {
        if (showBottomTab) {
            Log.i("YanZi_Main", "hideBottomTab");
            // The bar is shrunk to 1 dip, converted by UiUtil.dip2px, and not removed;
            // requestLayout on parent_layout then lets the tab content take the freed space.
            ViewGroup.LayoutParams params = radio_group.getLayoutParams();
            params.height = UiUtil.dip2px(1.0F);
            radio_group.setLayoutParams(params);
            parent_layout.requestLayout();
            showBottomTab = false;
        }
    }

    /** 显示Tab */
    public void showBottomTab() {
        if (!showBottomTab) {
            Log.i("YanZi_Main", "showBottomTab");
            ViewGroup.LayoutParams params = radio_group.getLayoutParams();
            // WRAP_CONTENT gives the bar back the height its buttons need, undoing hideBottomTab.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            radio_group.setLayoutParams(params);
            parent_layout.requestLayout();
            showBottomTab = true;
        }
    }

    // ------------------------------------------------------
    //
    // 【下面是关于百度导航的一些相关逻辑】
    //
    // ------------------------------------------------------

    /** LBS引擎初始化监听事件 */
    private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {

        @Override
        public void engineInitSuccess() {
            Log.i("GAO", "HomeActivity:初始化引擎成功");
        }

        @Override
        public void engineInitStart() {
            Log.i("GAO", "HomeActivity:初始化引擎开始");
        }

        @Override
        public void engineInitFail() {
            Log.i("GAO", "HomeActivity:初始化引擎失败");
        }
    };

    /** 初始化导航引擎 */
    public void initLBSEngine() {
        // Called in onCreate before setContentView. The SD card root, or null when no card is
        // mounted, goes to initEngine together with a listener that only logs the engine's start,
        // success or failure.
        BaiduNaviManager.getInstance().initEngine(this, getSdcardDir(),
                mNaviEngineInitListener, new LBSAuthManagerListener() {
                    @Override
                    public void onAuthResult(int status, String msg) {
                        String message = null;
                        // A status of 0 counts as a passed key check; any other status is logged
                        // together with the message the SDK returns.
                        if (0 == status) {
                            message = "key校验成功!";
                        } else {
                            message = "key校验失败, " + msg;
                        }
                        Log.i("GAO", message);
                    }
                });
    }

    /** 获取SD卡路径 */
    private String getSdcardDir() {
        // Only a MEDIA_MOUNTED state yields a path; any other state, such as removed or shared
        // storage, returns null.
        if (Environment.getExternalStorageState().equalsIgnoreCase(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

}
