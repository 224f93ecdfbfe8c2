/*
 * Binds a list of CategoryBean stores to list rows and wires three actions to each row: opening
 * the store link in a web view with the user token appended, confirming and placing a phone call,
 * and handing the store coordinates to an installed map app. The constructor also starts a Baidu
 * location client. Its listener writes the device's address parts into static fields and its
 * coordinates into meLat/meLng, then stops the client after the first non-null fix. go and goLBS
 * use those coordinates as the route start, so they start from 0,0 until a fix has arrived.
 */
package com.pelvinor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.xiantao.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.navisdk.BNaviPoint;
import com.baidu.navisdk.BaiduNaviManager;
import com.pelvinor.bean.CategoryBean;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.NewMyWebViewActivity;
import com.pelvinor.ui.near.BNavigatorActivity;
import com.pelvinor.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.URISyntaxException;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The shared ImageLoader singleton; getting it here does not configure it, so the application
     * must have initialised it before getView shows avatars.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    // display image options, initialized in the constructor
    private DisplayImageOptions options;
    private Context context;
    private List<CategoryBean> categoryData;
    private Activity mActivity;
    private Context mContext;
    private BaiduMap mBaiduMap;
    private MapView map_view;
    LocationClient mLocClient;
    /**
     * Registered with mLocClient in the constructor; it is the only place meLat, meLng and the
     * static address fields are written.
     */
    public MyLocationListener mMyLocationListener;
    /**
     * Both stay 0.0 until the first non-null location callback.
     */
    private double meLat;
    private double meLng;
    /**
     * Static, so every adapter instance and any other class see the values from the most recent
     * first fix; they start as empty strings.
     */
    public static String province = "";
    public static String city = "";
    public static String area = "";
    public static String street = "";
    public static String detailAddr = "";
    boolean isFirstLoc = true;

    /**
     * activity is used for dialogs, toasts and starting activities, while context only inflates
     * rows. The location client is given the application context.
     */
    public CategoryAdapter(Activity activity, Context context,
                           List<CategoryBean> categoryData) {
        this.context = context;
        this.categoryData = categoryData;
        this.inflater = LayoutInflater.from(context);
        // Rounded corners of radius 15, cached in memory and on disk, with EXIF orientation
        // applied when decoding.
        this.options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(15))
                .build();
        this.mActivity = activity;
        this.mContext = mActivity.getApplicationContext();
        // Uses bd09ll coordinates, requests the address so getProvince/getCity return data, and
        // rescans every 2000 ms until the listener calls stop.
        mLocClient = new LocationClient(mActivity.getApplicationContext());
        mMyLocationListener = new MyLocationListener();
        mLocClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(2000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public int getCount() {
        // The list is stored by reference in the constructor, not copied, so the caller's later
        // edits change the row count.
        return this.categoryData.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, and getItemId always returns 0; code that needs a bean reads categoryData
        // by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A holder is built only for a newly inflated row and stored as its tag; recycled rows
        // reuse the holder through getTag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.category_item, null);
            holder.url = (RelativeLayout) convertView
                    .findViewById(R.id.url);
            holder.dingwei = (RelativeLayout) convertView
                    .findViewById(R.id.dingwei);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.phoen = (ImageView) convertView.findViewById(R.id.phoen);
            holder.snameo = (TextView) convertView
                    .findViewById(R.id.snameo);
            holder.distance = (TextView) convertView
                    .findViewById(R.id.distance);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.brief = (TextView) convertView.findViewById(R.id.brief);
            holder.cate = (TextView) convertView.findViewById(R.id.cate);
            holder.call_phone = (LinearLayout) convertView
                    .findViewById(R.id.call_phone);
            holder.loacation = (LinearLayout) convertView
                    .findViewById(R.id.loacation);
            holder.range = (TextView) convertView.findViewById(R.id.range);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final locals let the click listeners below capture this position's coordinates and phone
        // number.
        final String lat = this.categoryData.get(position).getLat();
        final String lng = this.categoryData.get(position).getLng();
        final String phoen = this.categoryData.get(position).getTel();
        final String url = "http://api.example";
        // The avatar path is joined directly to the fixed host prefix with no separator, so the
        // stored path must supply its own leading slash.
        imageLoader.displayImage(url + this.categoryData.get(position).getAvatar(), holder.avatar, options);
        final String store_name = this.categoryData.get(position).getSname();
        holder.snameo.setText(this.categoryData.get(position).getSname());
        holder.range.setText(this.categoryData.get(position).getDistance());
        holder.title.setText(this.categoryData.get(position).getAddress());
        // brief and cate both show the title; the address goes into the view held as title.
        holder.brief.setText(this.categoryData.get(position).getTitle());
        holder.cate.setText(this.categoryData.get(position).getTitle());
        holder.url.setTag(this.categoryData.get(position).getUrl());
        // Listeners are replaced on every bind, so a recycled row never keeps handlers from its
        // previous position.
        holder.url.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The link is read from the list at click time. For example, url ".../shop/7" and
                // token "abc" give ".../shop/7/utoken/abc".
                openNewMyWebView(categoryData.get(position).getUrl() + "/utoken/" + Constant.mUToken);
            }
        });
        holder.call_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打电话
                call(phoen);
            }
        });
        holder.loacation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The coordinates are parsed only on click. Non-numeric text throws
                // NumberFormatException, and a null value throws NullPointerException.
                MapDirect(Double.parseDouble(lat), Double.parseDouble(lng), store_name);
            }
        });
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout url;
        private RelativeLayout dingwei;
        // 头像
        private ImageView avatar;
        // 电话
        private ImageView phoen;
        private TextView snameo;
        @SuppressWarnings("unused")
        private TextView distance;
        // 地址
        @SuppressWarnings("unused")
        private TextView title;
        @SuppressWarnings("unused")
        private TextView sname;
        // 介绍
        private TextView brief;
        private TextView cate;
        // 打电话
        LinearLayout call_phone;
        LinearLayout loacation;
        private TextView range;
    }

    /**
     * A NameNotFoundException from the package manager is taken to mean the package is not
     * installed.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Tries Baidu Map first, then the com.autonavi.minimap app, and otherwise shows a toast. The
     * store name is Uri-encoded so characters such as & or spaces do not split the query; for
     * example "A&B" becomes "A%26B". Coordinates are printed as doubles, so 30.5 and 114.3 give
     * "location=30.5,114.3".
     */
    public void MapDirect(double to_lat, double to_lon, String store_name) {
        if (isAppInstalled("com.baidu.BaiduMap")) {
            String url = "intent://map/marker?location=" + to_lat
                    + "," + to_lon + "&title=我的位置" + "&content="
                    + Uri.encode(store_name) + "&src= xiantao|鲜淘"
                    + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
            Intent intent;
            try {
                intent = Intent.parseUri(url, 0);
                mActivity.startActivity(intent);
            } catch (URISyntaxException e) {
                // A malformed intent URI only prints a stack trace, and nothing is opened or shown
                // to the user.
                e.printStackTrace();
            }
        } else if (isAppInstalled("com.autonavi.minimap")) {
            try {
                Intent intent = Intent
                        .parseUri(
                                "androidamap://viewMap?sourceApplication=鲜淘&poiname="
                                        + Uri.encode(store_name)
                                        + "&lat="
                                        + to_lat
                                        + "&lon="
                                        + to_lon + "&dev=0",
                                0);
                mActivity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.show(mActivity, "请先安装百度地图或高德地图");
        }
    }

    /*
     * 路径导航
     */
    public void go(double lat, double lng) {
        // Uses the device fix stored by MyLocationListener as the start, which is 0,0 before any
        // fix.
        goLBS(meLat, meLng, lat, lng);
    }

    public void goLBS(double startlat, double startlng, double endlat,
                      double endlng) {
        // Navigation starts only if the navi engine reports it is ready; otherwise the error
        // branch logs and shows a toast.
        boolean isInitSuccess = BaiduNaviManager.getInstance().checkEngineStatus(
                mActivity.getApplicationContext());
        if (isInitSuccess) {
            Log.i("GAO", "引擎初始化成功");
            // 路径规划
            BNaviPoint startPoint = new BNaviPoint(startlng, startlat, "",
                    BNaviPoint.CoordinateType.BD09_MC);
            // BNaviPoint takes longitude before latitude, so the arguments are given in the
            // reverse of this method's parameter order.
            BNaviPoint endPoint = new BNaviPoint(endlng, endlat, "",
                    BNaviPoint.CoordinateType.BD09_MC);
            BaiduNaviManager.getInstance().launchNavigator(mActivity, startPoint, endPoint,
                    2, true, 1,
                    new BaiduNaviManager.OnStartNavigationListener() {

                        @Override
                        public void onJumpToNavigator(Bundle configParams) {
                            // The config bundle from the navigator is forwarded unchanged as
                            // extras to BNavigatorActivity.
                            Intent intent = new Intent(mActivity,
                                    BNavigatorActivity.class);
                            intent.putExtras(configParams);
                            mActivity.startActivity(intent);
                        }

                        @Override
                        public void onJumpToDownloader() {

                        }
                    });

        } else {
            Log.i("GAO", "引擎初始化失败");
            Toast.makeText(mActivity, "地图出现错误", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Each call inflates a new confirm dialog showing the number; only the ok button dials.
     */
    public void call(final String phoen) {
        LinearLayout confirmDialog = (LinearLayout) LayoutInflater.from(
                mActivity).inflate(R.layout.confirm_dialog, null);
        final Dialog dialog = new Dialog(mActivity, R.style.dialog);
        dialog.setContentView(confirmDialog);
        dialog.show();
        TextView phone_call = (TextView) confirmDialog
                .findViewById(R.id.phone_call);
        TextView ok = (TextView) confirmDialog.findViewById(R.id.ok);
        TextView cancel = (TextView) confirmDialog.findViewById(R.id.cancel);
        phone_call.setText(phoen);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a tel: URI, e.g. "12345" gives tel:12345. ACTION_CALL dials at once, so
                // the platform requires the CALL_PHONE permission and throws SecurityException
                // without it.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phoen));
                // 启动
                mActivity.startActivity(phoneIntent);
            }
        });
    }

    private void openNewMyWebView(String url) {
        Intent intent = new Intent(mActivity,
                NewMyWebViewActivity.class);
        // The target activity must read the link under the "LINK" extra key.
        intent.putExtra("LINK", url);
        mActivity.startActivity(intent);
    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null callback is ignored and the client keeps scanning every 2 s. The first
            // non-null fix fills the fields and stops further updates.
            if (location != null) {
                province = location.getProvince();
                city = location.getCity();
                area = location.getDistrict();
                street = location.getStreet();
                detailAddr = location.getAddrStr();
                mLocClient.stop();
                meLat = location.getLatitude();
                meLng = location.getLongitude();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

}
