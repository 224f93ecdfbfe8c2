/*
 * Shows a Baidu map, then asks the Baidu location client for the device's position and moves the
 * map centre to the first fix it reports. The location listener shares the client and the map with
 * onCreate. It stops the client before it moves the map, so no further scans are requested after
 * that fix. onDestroy stops the client too, which covers a screen closed before any fix arrived.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.android.xiantao.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/**
 * The nearby screen opened from the shop-circle title: a map centred on the first location fix,
 * with a back.
 */
public class NearActivity extends Activity {
	private MapView map_view;
	BaiduMap mBaiduMap;
	LocationClient mLocClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_near);
		map_view = (MapView) findViewById(R.id.map_view);
		mBaiduMap = map_view.getMap();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				mLocClient.stop();
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll is Baidu's own latitude/longitude system, the one its map uses, so the fix goes
		// into LatLng unconverted.
		option.setCoorType("bd09ll");
		// The client scans every 2000 ms; here that only matters until the first fix stops it.
		option.setScanSpan(2000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		super.onDestroy();
	}
}
