/*
 * Lets the user pick a city and returns it to the caller as a RESULT_OK intent with "aname" and
 * usually "city" extras. onCreate reads the caller's current values and starts a worker thread
 * that downloads the city list grouped by initial letter. It also starts a location client that
 * fills the static address fields and the location label. The worker fills cityNames and city_list
 * together, then sends message 564, and the handler attaches CityAdapter on the main thread. The
 * back button and back key return the starting values. A row returns its own city, and the
 * location label returns only the located city name.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.android.xiantao.R;
import com.pelvinor.bean.CityEntity;
import com.mining.app.zxing.view.CityName;
import com.mining.app.zxing.view.QuickindexBar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityActivity extends Activity {
	private String cityname = "";
	private String citynumber = "";

	private ListView city_listview;
	private TextView city_dingwei;
	/**
	 * These static fields are written by the location listener. They keep the last fix after this
	 * activity is finished and are readable from other classes.
	 */
	public static String province = "";
	public static String aname = "";
	public static String area = "";
	public static String street = "";
	public static String detailAddr = ""; 

	private RelativeLayout city_back;
	private QuickindexBar slideBar;
	/**
	 * This list is filled in step with city_list, one entry per city, and serves only to bound the
	 * letter-touch search.
	 */
	private ArrayList<CityName> cityNames = new ArrayList<CityName>();
	/**
	 * The order of this array sets the list order: cities are added letter by letter from A to Z.
	 */
	private String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z" };

	private TextView tv_zimu;
	private List<CityEntity> city_list = new ArrayList<CityEntity>();

	LocationClient mLocClient;
	public MyLocationListener mMyLocationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_city);
		city_listview = (ListView) findViewById(com.android.xiantao.R.id.city_list);
		tv_zimu = (TextView) findViewById(com.android.xiantao.R.id.tv_zimu);
		slideBar = (QuickindexBar) findViewById(com.android.xiantao.R.id.slideBar);
		city_back = (RelativeLayout) findViewById(com.android.xiantao.R.id.city_back);
		city_dingwei = (TextView) findViewById(com.android.xiantao.R.id.city_dingwei);
		Intent startIntent = getIntent();

		// These values are returned unchanged when the user backs out. They are null if the caller
		// sent no such extras.
		cityname = startIntent.getStringExtra("aname");
		citynumber = startIntent.getStringExtra("city");

		city_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CityActivity.this,
						CategoryActivity.class);

				intent.putExtra("aname", cityname);
				intent.putExtra("city", citynumber);
				CityActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		city_dingwei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only "aname" is returned here, with no "city" extra. The value is "" until a
				// location fix has arrived.
				Intent intent = new Intent(CityActivity.this,
						CategoryActivity.class);
				intent.putExtra("aname", aname);
				CityActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		slideBar.setOnSlideTouchListener(new QuickindexBar.OnSlideTouchListener() {

			@Override
			public void onLetterTouched(String letter) {
				showZimu(letter);
				// The loop is bounded by cityNames but reads city_list; getCity adds one entry to
				// each per city, so their sizes match. The first city under the letter is
				// selected, and a letter with no cities leaves the list where it is.
				for (int i = 0; i < cityNames.size(); i++) {
					try {
						CityEntity ce = city_list.get(i);
						if (ce.getZimu().equals(letter)) {
							city_listview.setSelection(i);
							break;
						}
					} catch (Exception e) { 
						e.printStackTrace();
					}
				}
			}
		});

		// Loading runs on its own thread, so the list stays empty until message 564 arrives.
		getCity();

		city_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CityActivity.this,
						CategoryActivity.class);
				// The position is an index into city_list, because CityAdapter is backed by that
				// list.
				intent.putExtra("city", city_list.get(position).getCity());
				intent.putExtra("aname", city_list.get(position).getAname());
				CityActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		// GPS and address lookup are on, coordinates are bd09ll, and updates are requested every
		// 2000 ms. The listener stops the client after the first non-null fix.
		mLocClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(2000);
		mLocClient.setLocOption(option);
		mLocClient.start();

	}

	public void getCity() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The request is a GET with a 5-second connect timeout, and only a 200 reply
					// is parsed. Any exception is printed, and the list then stays empty with no
					// adapter attached.
					URL url = new URL("http://api.example/api/area_list");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();

					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					if (code == 200) {
						InputStream is = conn.getInputStream();

						ByteArrayOutputStream os = new ByteArrayOutputStream();

						byte[] b = new byte[1024];
						int len;
						// The body is copied in 1024-byte chunks until read returns -1.
						while ((len = is.read(b)) != -1) {
							os.write(b, 0, len);

						}
						is.close();

						// ByteArrayOutputStream.toString decodes with the platform default
						// charset.
						JSONObject object = new JSONObject(os.toString());

						// The response groups cities under their initial letter; a letter with no
						// cities may be left out.
						for (int i = 0; i < letters.length; i++) {
							JSONArray array = new JSONArray(
									object.optString(letters[i], "[]"));

							if ("".equals(array.toString())
									|| array.toString() == null) {
								continue;
							}

							for (int j = 0; j < array.length(); j++) {
								JSONObject json = array.optJSONObject(j);
								CityEntity ce = new CityEntity();
								ce.setAname(json.optString("aname"));
								ce.setCity(json.optString("city"));
								// The entry is appended to cityNames and city_list in the same
								// pass, which keeps their sizes equal.
								cityNames.add(new CityName(json.optString("aname")));
								ce.setZimu(letters[i]);
								city_list.add(ce);

							}

						}

						// The lists are filled on the worker thread. The adapter is attached only
						// after this message, on the thread that owns the handler.
						handler.sendEmptyMessage(564);
					}
					conn.disconnect();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * The handler is created while the activity is constructed on the main thread, so both the 564
	 * message and the posted hide runnable run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// City list loaded
			if (msg.what == 564) {
				city_listview.setAdapter(new CityAdapter());
			}

		}
	};

	private void showZimu(String zimu) {
		tv_zimu.setVisibility(View.VISIBLE);
		tv_zimu.setText(zimu);
		// Clearing everything pending cancels the hide scheduled by an earlier touch. The letter
		// therefore stays visible until 1500 ms after the last touch.
		handler.removeCallbacksAndMessages(null);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				tv_zimu.setVisibility(View.GONE);

			}
		}, 1500);
	}


	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return city_list.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is just its position; callers read city_list directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CityActivity.this).inflate(
						com.android.xiantao.R.layout.citylist_item, null);
				holder.city_item = (TextView) convertView
						.findViewById(com.android.xiantao.R.id.city_item_name);
				holder.city_item_zimu = (TextView) convertView
						.findViewById(com.android.xiantao.R.id.city_item_zimu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.city_item.setText(city_list.get(position).getAname());
			holder.city_item_zimu.setText(city_list.get(position).getZimu());

			// The letter header shows on the first row and wherever the letter differs from the
			// row above. For letters A, A, B, rows 0 and 2 show it and row 1 hides it.
			if (position != 0) {
				CityEntity current = city_list.get(position);
				CityEntity previous = city_list.get(position - 1);
				if (current.getZimu().equals(previous.getZimu())) {
					holder.city_item_zimu.setVisibility(View.GONE);
				} else {
					holder.city_item_zimu.setVisibility(View.VISIBLE);
				}
			} else {
				holder.city_item_zimu.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

		class ViewHolder {
			TextView city_item, city_item_zimu;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the starting values and finishes the activity, then still passes
		// the key to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(CityActivity.this, CategoryActivity.class);
			intent.putExtra("aname", cityname);
			intent.putExtra("city", citynumber);
			CityActivity.this.setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The client is still running if no fix came before the user left.
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * On the first non-null fix, the listener saves the address parts and coordinates, stops the
	 * client and shows the city on the label. Null fixes are ignored, so the client keeps running.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) { 
				province = location.getProvince();
				aname = location.getCity();
				area = location.getDistrict();
				street = location.getStreet();
				detailAddr = location.getAddrStr();

				mLocClient.stop();
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				city_dingwei.setText(aname);

			}
		}

		/**
		 * POI results are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	private Double latitude;
	private Double longitude;

}
