/*
 * Shows a list of shops around the user's location and narrows it with four drop-down panels:
 * distance, a two-level category picker, sort order and a filter. initUI binds the views and
 * starts the Baidu location client. initData fetches the option lists that the panels are built
 * from. The first location fix stores the coordinates and city, then calls loadListData. Each
 * panel choice then changes one query field and reloads page one. Pulling down reloads the list
 * and pulling up appends page pageNum. A city chosen in CityActivity takes the place of the
 * located city in every later request.
 */
package com.pelvinor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pelvinor.view.ZActivityManager;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinor.adapter.CategoryAdapter;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.bean.CategoryBean;
import com.pelvinor.bean.DistanceBean;
import com.pelvinor.bean.VocationBean;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestGet;
import com.pelvinor.volley.StringRequestPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements
		OnItemClickListener {

	/**
	 * 定位相关
	 */
	LocationClient mLocClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Address parts written by MyLocationListener on each fix. aname, the located city, is sent as
	 * "aname" whenever no city was picked, and it is also handed to CityActivity.
	 */
	public static String province = "";
	public static String aname = "";
	public static String area = "";
	public static String street = "";
	public static String detailAddr = "";

	/**
	 * Passed to startActivityForResult; onActivityResult handles it under case 1.
	 */
	static public int requestCode = 1;

	// UI组件
	private PullToRefreshListView cateListView;
	private CategoryAdapter categoryAdapter;

	/**
	 * Controls whether the loading dialog is shown and later destroyed around list requests. It
	 * starts true and nothing in this class changes it.
	 */
	private boolean isShowProgressing = true;
	private List<CategoryBean> categoryData;
	private LinearLayout head_near;
	private LinearLayout head_ms;
	private LinearLayout head_sort;
	private LinearLayout head_filter;
	private TextView head_near_text;
	private TextView head_ms_text;
	private TextView head_sort_text;
	private TextView head_filter_text;
	private RelativeLayout shenghuoquan_dingwei;

	private RelativeLayout include_rl_right;
	/**
	 * Option lists for the four panels, cleared and refilled by initData. Until that response
	 * arrives they are empty, so a panel opened earlier shows no rows.
	 */
	private List<DistanceBean> distanceList = new ArrayList<DistanceBean>();
	private List<DistanceBean> sortList = new ArrayList<DistanceBean>();
	private List<DistanceBean> filterList = new ArrayList<DistanceBean>();
	private List<VocationBean> vocationList = new ArrayList<VocationBean>();

	/**
	 * Current query values sent with every list request. sort starts as "all" and the others start
	 * empty, so the first load is unfiltered.
	 */
	private String distance = "";
	private String sort = "all";
	private String filter = "";
	private String vocation = "";
	private String lng = "";
	private String lat = "";
	private TextView msLeftTextView;
	/**
	 * Position of the left-column row whose label is held in msLeftTextView.
	 */
	private int msLeftPos = 0;
	private Double latitude;
	private Double longitude;
	/**
	 * Next page for loadMoreData. A full reload fetches page one without a page parameter and
	 * resets this to 2, so the pulls after it ask for pages 2, 3 and so on.
	 */
	public int pageNum = 2;
	private TextView city_name;
	private View coverView;
	private PopupWindow mPopWin;
	/**
	 * City code and name returned by CityActivity. Once the name is set, requests send "city" with
	 * the code instead of the located aname.
	 */
	public String chengshibianhao;
	public String chengshiming;
	/**
	 * The last selected left-column row and its label, kept so that the next selection can take
	 * their highlight off.
	 */
	View msView;
	View mLeftView;
	/**
	 * 1-based position of the selected parent category; 0 means none has been tapped.
	 */
	int vocationParentIndex;
	/**
	 * Value of vocationParentIndex when a child was picked. The dot is shown again only under that
	 * same parent.
	 */
	int pickedChildParentIndex;
	/**
	 * 1-based position of the chosen child category within its parent's list; 0 means none.
	 */
	int vocationChildIndex;
	ImageView icon_down1;
	ImageView icon_down2;
	ImageView icon_down3;
	ImageView icon_down4;
	int icon_index;
	/**
	 * 1-based positions of the chosen distance, filter and sort rows, used to put the dot back on
	 * that row when a panel is reopened; 0 means nothing chosen.
	 */
	int near_index;
	int choose_index;
	int sort_index;

	@Override
	public void onClick(View v) {
		// The city row opens CityActivity with the name now shown. The four header tabs each build
		// a fresh popup and reveal the cover view behind it.
		switch (v.getId()) {
		case R.id.shenghuoquan_dingwei:
			Intent in = new Intent(CategoryActivity.this, CityActivity.class);
			// After a city has been picked, its name and code are both sent; otherwise only the
			// located city name is sent.
			if (chengshiming != ""&&chengshiming!=null) {
				in.putExtra("aname", chengshiming);
				in.putExtra("city", chengshibianhao);
			} else {
				in.putExtra("aname", aname);
			}
			startActivityForResult(in, requestCode);
			break;
		case R.id.head_near:
			headNearDialog();
			// The cover darkens the list while a popup is open; each popup's dismiss listener
			// hides it again.
			coverView.setVisibility(View.VISIBLE);
			break;
		case R.id.head_ms:
			headMsDialog();
			coverView.setVisibility(View.VISIBLE);
			break;
		case R.id.head_sort:
			headSortDialog();
			coverView.setVisibility(View.VISIBLE);
			break;
		case R.id.head_filter:
			headFilter();
			coverView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets all four tab arrows to the plain icon, then marks the one at index 1 to 4 in yellow;
	 * e.g. setFilterIcon(3) colours icon_down3. Any other index leaves every arrow plain.
	 */
	public void setFilterIcon(int index) {
		icon_down1.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.triangle_down2x));
		icon_down2.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.triangle_down2x));
		icon_down3.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.triangle_down2x));
		icon_down4.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.triangle_down2x));
		switch (index) {
		case 1:
			icon_down1.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_yellow_down));
			break;
		case 2:
			icon_down2.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_yellow_down));
			break;
		case 3:
			icon_down3.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_yellow_down));
			break;
		case 4:
			icon_down4.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.icon_yellow_down));
			break;

		default:
			break;
		}
	}

	private long mExitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default back handling never runs on this
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void exitApp() {
		// The first press only shows a toast. A second press within 2000 ms of the one before
		// closes everything. mExitTime is updated in both branches, so presses at 0 ms and 1500 ms
		// exit, while presses at 0 ms and 3000 ms only show the toast again.
		if ((System.currentTimeMillis() - mExitTime) > 2000) {

			ToastUtil.show(this, "再按一次退出!");
		} else {
			exitApp(false);
		}
		mExitTime = System.currentTimeMillis();
	}

	/**
	 * Finishes every activity tracked by ZActivityManager. Only when isBackground is false does it
	 * also end the process with System.exit.
	 */
	public void exitApp(boolean isBackground) {
		ZActivityManager.getInstance().finishAllActivity();

		if (!isBackground) {
			System.exit(0);
		}
	}

	/**
	 * Builds the sort popup from sortList each time it opens. Tapping a row stores its value in
	 * sort, records its 1-based position, marks arrow 3, reloads the list and closes the popup.
	 */
	private void headSortDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.sort_dialog, null);
		LinearLayout sortContainer = (LinearLayout) view
				.findViewById(R.id.sortContainer);
		for (int i = 0; i < sortList.size(); i++) {
			View distince_item = inflater.inflate(R.layout.distince_item, null);
			TextView name = (TextView) distince_item.findViewById(R.id.name);
			final String txt = sortList.get(i).getName();
			final String val = sortList.get(i).getVal();
			name.setText(txt);
			final View dot = distince_item.findViewById(R.id.dot);
			// sort_index is 1-based so that 0 can mean no choice; e.g. sort_index 2 puts the dot
			// on row i = 1.
			if (sort_index != 0 && i + 1 == sort_index) {
				dot.setVisibility(View.VISIBLE);
			}
			sortContainer.addView(distince_item);
			// ClickIndexListener carries i into the listener, because the loop counter cannot be
			// captured by the inner class.
			distince_item.setOnClickListener(new ClickIndexListener(i) {
				public void onClick(View v) {
					head_sort_text.setText(txt);
					sort = val;
					sort_index = index + 1;
					setFilterIcon(3);
					loadListData();
					if (mPopWin != null && mPopWin.isShowing()) {
						mPopWin.dismiss();
						coverView.setVisibility(View.GONE);
					}
				}

			});

		}

		// A new popup replaces mPopWin on every open, so the dismiss checks inside the row
		// listeners act on whichever popup is open at the time of the click.
		mPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopWin.setAnimationStyle(R.style.popupWindowAnimation);
		mPopWin.showAsDropDown(head_sort, 5, 1);
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.update();
		mPopWin.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				coverView.setVisibility(View.GONE);
			}

		});
		// The popup fills the screen, so a tap on its root outside the option rows is treated as a
		// tap outside and closes it.
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopWin != null && mPopWin.isShowing()) {
					mPopWin.dismiss();
					coverView.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Same pattern as headSortDialog, built from filterList. A choice sets filter and
	 * choose_index, marks arrow 4 and reloads the list.
	 */
	private void headFilter() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.filter_list, null);
		LinearLayout filterContainer = (LinearLayout) view
				.findViewById(R.id.filter);
		for (int i = 0; i < filterList.size(); i++) {
			View distince_item = inflater.inflate(R.layout.distince_item, null);
			TextView name = (TextView) distince_item.findViewById(R.id.name);
			final String txt = filterList.get(i).getName();
			final String val = filterList.get(i).getVal();
			name.setText(txt);
			final View dot = distince_item.findViewById(R.id.dot);
			if (choose_index != 0 && i + 1 == choose_index) {
				dot.setVisibility(View.VISIBLE);
			}
			filterContainer.addView(distince_item);
			distince_item.setOnClickListener(new ClickIndexListener(i) {
				public void onClick(View v) {
					head_filter_text.setText(txt);
					filter = val;
					choose_index = index + 1;
					setFilterIcon(4);
					loadListData();
					if (mPopWin != null && mPopWin.isShowing()) {
						mPopWin.dismiss();
						coverView.setVisibility(View.GONE);
					}
				}

			});

		}

		mPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopWin.setAnimationStyle(R.style.popupWindowAnimation);
		mPopWin.showAsDropDown(head_filter, 5, 1);
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.update();
		mPopWin.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				coverView.setVisibility(View.GONE);
			}

		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopWin != null && mPopWin.isShowing()) {
					mPopWin.dismiss();
					coverView.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Two-column category picker: the left column lists the parents in vocationList and the right
	 * column lists the children of the tapped parent. Picking a child sends its v_id as vocation.
	 */
	private void headMsDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.ms_dialog,
				null);
		LinearLayout left = (LinearLayout) view.findViewById(R.id.left);
		final LinearLayout right = (LinearLayout) view.findViewById(R.id.right);
		for (int i = 0; i < vocationList.size(); i++) {
			final VocationBean item = vocationList.get(i);
			final View leftItem = inflater.inflate(R.layout.ms_left_item,
					null);
			TextView name = (TextView) leftItem.findViewById(R.id.name);
			if (i == msLeftPos) {
				msLeftTextView = name;
			}
			name.setText(vocationList.get(i).getV_title());
			left.addView(leftItem);
			final int pos = i;
			final View line = leftItem.findViewById(R.id.line);
			leftItem.setOnClickListener(new ClickIndexListener(i) {
				public void onClick(View v) {
					// If this row's position differs from msLeftPos, it takes over the tracked
					// label. Otherwise msLeftTextView already points at this row's label, which
					// was set while the column was built.
					if (pos != msLeftPos) {
						msLeftTextView = name;
						msLeftPos = pos;
					}
					vocationParentIndex = index + 1;
					// Takes the highlight off the previously selected row (grey background, hidden
					// line) before this row gets the white background and visible line.
					if (msView != null) {
						mLeftView.setBackgroundColor(0xfff5f5f5);
						msView.findViewById(R.id.line).setVisibility(
								View.INVISIBLE);
					}
					msView = leftItem;
					mLeftView = msLeftTextView;
					line.setVisibility(View.VISIBLE);
					mLeftView.setBackgroundColor(Color.WHITE);
					// The right column is rebuilt from scratch on every parent tap, so children of
					// the parent tapped before never stay in it.
					right.removeAllViews();
					final List<VocationBean> child = item.getChild();
					Log.e("size", String.valueOf(child.size()));
					for (int i = 0; i < child.size(); i++) {
						View s_item = inflater.inflate(R.layout.distince_item,
								null);
						TextView s_name = (TextView) s_item
								.findViewById(R.id.name);
						final String txt = child.get(i).getV_title();
						final String val = child.get(i).getV_id();
						s_name.setText(txt);
						right.addView(s_item);
						final View dot = s_item.findViewById(R.id.dot);
						// The dot needs both the child position and the parent it was picked under
						// to match. For example, child 3 picked under parent 2 shows its dot only
						// when parent 2 is open, not under parent 1.
						if (vocationChildIndex != 0
								&& i + 1 == vocationChildIndex
								&& pickedChildParentIndex == vocationParentIndex) {
							dot.setVisibility(View.VISIBLE);
						}
						s_item.setOnClickListener(new ClickIndexListener(i) {
							public void onClick(View v) {
								head_ms_text.setText(txt);
								vocation = val;
								loadListData();
								setFilterIcon(2);
								// Recorded after loadListData is queued, which is harmless because
								// the request does not read these indexes.
								vocationChildIndex = index + 1;
								pickedChildParentIndex = vocationParentIndex;
								if (mPopWin != null && mPopWin.isShowing()) {
									mPopWin.dismiss();
									coverView.setVisibility(View.GONE);
								}
							}

						});

					}
				}

			});
			final View line1 = leftItem.findViewById(R.id.line);
			// On reopen, the parent chosen earlier is clicked in code, so its children and the dot
			// appear at once without a tap.
			if (vocationParentIndex != 0 && i + 1 == vocationParentIndex) {
				line1.setVisibility(View.VISIBLE);
				leftItem.performClick();
			}
		}

		mPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopWin.setAnimationStyle(R.style.popupWindowAnimation);
		mPopWin.showAsDropDown(head_ms, 5, 1);
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.update();
		mPopWin.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				coverView.setVisibility(View.GONE);
			}

		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopWin != null && mPopWin.isShowing()) {
					mPopWin.dismiss();
					coverView.setVisibility(View.GONE);
				}
			}

		});
	}

	/**
	 * Same pattern as headSortDialog, built from distanceList. A choice sets distance and
	 * near_index, marks arrow 1 and reloads the list.
	 */
	private void headNearDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.distance_dialog, null);
		LinearLayout distanceContainer = (LinearLayout) view
				.findViewById(R.id.distanceContainer);
		for (int i = 0; i < distanceList.size(); i++) {
			View distince_item = inflater.inflate(R.layout.distince_item, null);
			TextView name = (TextView) distince_item.findViewById(R.id.name);
			final String txt = distanceList.get(i).getName();
			final String val = distanceList.get(i).getVal();
			final View dot = distince_item.findViewById(R.id.dot);
			if (near_index != 0 && i + 1 == near_index) {
				dot.setVisibility(View.VISIBLE);
			}
			name.setText(txt);
			distanceContainer.addView(distince_item);
			distince_item.setOnClickListener(new ClickIndexListener(i) {
				public void onClick(View v) {
					head_near_text.setText(txt);
					distance = val;
					loadListData();
					near_index = index + 1;
					setFilterIcon(1);
					if (mPopWin != null && mPopWin.isShowing()) {
						mPopWin.dismiss();
						coverView.setVisibility(View.GONE);
					}
				}

			});

		}

		mPopWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		mPopWin.setAnimationStyle(R.style.popupWindowAnimation);
		mPopWin.showAsDropDown(head_near, 5, 1);
		mPopWin.setFocusable(true);
		mPopWin.setOutsideTouchable(true);
		mPopWin.update();
		mPopWin.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				coverView.setVisibility(View.GONE);
			}

		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopWin != null && mPopWin.isShowing()) {
					mPopWin.dismiss();
					coverView.setVisibility(View.GONE);
				}
			}

		});
	}

	@Override
	protected int layoutId() {
		// Layout resource for this screen, handed to BaseActivity.
		return R.layout.category_activity;
	}

	@Override
	protected void initData() {
		String url = "http://h.shopcircle.example/Api/shop_filter";

		StringRequestGet request = new StringRequestGet(url,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("GAO", "response = " + response);
						// getJSONArray throws when a key is missing, which ends the parse early.
						// If "filter" were missing, distance and sort would be refilled, filter
						// left empty and vocation kept as it was.
						try {
							JSONObject obj = new JSONObject(response);
							JSONArray distanceArr = obj
									.getJSONArray("distance");
							Gson gson = new Gson();
							distanceList.clear();
							int i;
							for (i = 0; i < distanceArr.length(); i++) {

								distanceList
										.add(gson.fromJson(distanceArr.get(i)
												.toString(), DistanceBean.class));
							}
							JSONArray sortArr = obj.getJSONArray("sort");
							sortList.clear();
							for (i = 0; i < sortArr.length(); i++) {

								sortList.add(gson.fromJson(sortArr.get(i)
										.toString(), DistanceBean.class));
							}
							JSONArray filterArr = obj.getJSONArray("filter");
							filterList.clear();
							for (i = 0; i < filterArr.length(); i++) {

								filterList.add(gson.fromJson(filterArr.get(i)
										.toString(), DistanceBean.class));
							}
							JSONArray vocationArr = obj
									.getJSONArray("vocation");
							vocationList.clear();
							for (i = 0; i < vocationArr.length(); i++) {

								vocationList.add(gson.fromJson(vocationArr
										.get(i).toString(), VocationBean.class));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error is only logged, and the panels keep whatever options
						// they already had.
						Log.i("GAO", "error = " + error.getMessage());
					}
				});
		getRequestQueue().add(request);
	}

	/**
	 * Posts the current query without a page parameter and replaces the whole list with the
	 * "result" array. On success it resets pageNum to 2 and notifies the adapter.
	 */
	private void loadListData() {
		String url = "http://h.shopcircle.example/Api/shop_circle";
		Map<String, String> params = new HashMap<String, String>();
		String lng = String.valueOf(longitude);
		String lat = String.valueOf(latitude);
		params.put("distance", distance);
		params.put("sort", sort);
		params.put("filter", filter);
		params.put("vocation", vocation);
		params.put("lng", lng);
		params.put("lat", lat);
		// The picked city's code is sent only while a picked city name is present; otherwise the
		// located city name goes as "aname".
		if (chengshiming != null && chengshiming != ""&&chengshibianhao!= null && chengshibianhao != null) {
			params.put("city", chengshibianhao);
		} else {
			params.put("aname", aname);
		}
		if (isShowProgressing) {
			showLoading();
		}
		StringRequestPost request = new StringRequestPost(url, params,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("Yanzi", "response = " + response);
						if (isShowProgressing) {
							destroyDialog();
						}
						// Both success and error end the pull-to-refresh animation; without this
						// the header spinner would keep spinning.
						if (cateListView.isRefreshing()) {
							cateListView.onRefreshComplete();
						}
						try {
							JSONObject obj = new JSONObject(response);
							// "result" is read before the clear, so a response without it throws
							// and the old rows stay on screen.
							JSONArray arr = obj.getJSONArray("result");
							categoryData.clear();
							Gson gson = new Gson();
							for (int i = 0; i < arr.length(); i++) {
								CategoryBean vo = gson.fromJson(
										arr.get(i).toString(),
										CategoryBean.class);

								categoryData.add(vo);
							}
							pageNum = 2;
							categoryAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Yanzi", "error = " + error.getMessage());
						ToastUtil.show(CategoryActivity.this, "请求失败," + error.getMessage());
						if (isShowProgressing) {
							destroyDialog();
						}
						if (cateListView.isRefreshing()) {
							cateListView.onRefreshComplete();
						}
					}
				});
		getRequestQueue().add(request);
	}

	/**
	 * Same request as loadListData plus "page". The new rows are appended to the ones already
	 * shown instead of replacing them.
	 */
	private void loadMoreData() {
		String url = "http://h.shopcircle.example/Api/shop_circle";
		Map<String, String> params = new HashMap<String, String>();
		String lng = String.valueOf(longitude);
		String lat = String.valueOf(latitude);
		params.put("distance", distance);
		params.put("sort", sort);
		params.put("filter", filter);
		params.put("vocation", vocation);
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("page", pageNum + "");
		if (chengshiming != null && chengshiming != ""&&chengshibianhao!= null && chengshibianhao != null) {
			params.put("city", chengshibianhao);
		} else {
			params.put("aname", aname);
		}
		if (isShowProgressing) {
			showLoading();
		}
		StringRequestPost request = new StringRequestPost(url, params,
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("Yanzi", "response = " + response);
						if (isShowProgressing) {
							destroyDialog();
						}
						if (cateListView.isRefreshing()) {
							cateListView.onRefreshComplete();
						}
						try {
							JSONObject obj = new JSONObject(response);
							JSONArray arr = obj.getJSONArray("result");
							Gson gson = new Gson();
							for (int i = 0; i < arr.length(); i++) {
								CategoryBean vo = gson.fromJson(
										arr.get(i).toString(),
										CategoryBean.class);

								categoryData.add(vo);
							}
							// Incremented only after a parsed response, so a page that failed is
							// asked for again with the same number on the next pull.
							pageNum++;
							categoryAdapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("Yanzi", "error = " + error.getMessage());
						ToastUtil.show(CategoryActivity.this, "请求失败," + error.getMessage());
						if (isShowProgressing) {
							destroyDialog();
						}
						if (cateListView.isRefreshing()) {
							cateListView.onRefreshComplete();
						}
					}
				});
		getRequestQueue().add(request);
	}

	@Override
	protected void initUI() {
		city_name = (TextView) findViewById(R.id.city_name);
		coverView = findViewById(R.id.cover);
		icon_down1 = (ImageView) findViewById(R.id.icon_down1);
		icon_down2 = (ImageView) findViewById(R.id.icon_down2);
		icon_down3 = (ImageView) findViewById(R.id.icon_down3);
		icon_down4 = (ImageView) findViewById(R.id.icon_down4);
		shenghuoquan_dingwei = (RelativeLayout) findViewById(R.id.shenghuoquan_dingwei);
		shenghuoquan_dingwei.setOnClickListener(this);
		include_rl_right = (RelativeLayout) findViewById(R.id.include_rl_right);
		head_near = (LinearLayout) findViewById(R.id.head_near);
		head_ms = (LinearLayout) findViewById(R.id.head_ms);
		head_sort = (LinearLayout) findViewById(R.id.head_sort);
		head_filter = (LinearLayout) findViewById(R.id.head_filter);
		head_near.setOnClickListener(this);
		head_ms.setOnClickListener(this);
		head_sort.setOnClickListener(this);
		head_filter.setOnClickListener(this);
		include_rl_right.setOnClickListener(this);

		head_near_text = (TextView) findViewById(R.id.head_near_text);
		head_ms_text = (TextView) findViewById(R.id.head_ms_text);
		head_sort_text = (TextView) findViewById(R.id.head_sort_text);
		head_filter_text = (TextView) findViewById(R.id.head_filter_text);

		cateListView = (PullToRefreshListView) findViewById(R.id.cateListView);

		// categoryData must exist before any request can call back, because both load callbacks
		// modify it and then notify categoryAdapter.
		categoryData = new ArrayList<CategoryBean>();
		categoryAdapter = new CategoryAdapter(this, mContext, categoryData);
		cateListView.setAdapter(categoryAdapter);
		categoryData.clear();
		cateListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		cateListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadListData();
			}
		});
		// Pull-down reloads page one and pull-up appends the next page; Mode.BOTH enables both
		// gestures.
		cateListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadListData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadMoreData();
			}

		});
		cateListView.setMode(Mode.BOTH);

		// A View keeps a single click listener, so this one replaces the activity set earlier: the
		// right button opens NearActivity and does not go through onClick.
		include_rl_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryActivity.this,
						NearActivity.class);
				startActivity(intent);

			}
		});
		// get LocationManager
		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// high accuracy
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// altitude not required
		criteria.setAltitudeRequired(false);
		// bearing not required
		criteria.setBearingRequired(false);
		// paid providers allowed
		criteria.setCostAllowed(true);
		// low power
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// best enabled provider for the criteria
		String provider = locationManager.getBestProvider(criteria, true);
		// get location; there is no provider when all of them are disabled
		if (provider != null) {
			locationManager.getLastKnownLocation(provider);
		}
		// Requests bd09ll coordinates with address details, scanning every 2000 ms.
		// MyLocationListener stops the client after the first non-null fix, so that one fix drives
		// the initial load.
		mLocClient = new LocationClient(getApplicationContext());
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
	protected void userCall() {

	}

	/**
	 * Shows a confirm dialog with the number. Cancel dismisses it, and OK places the call directly
	 * with ACTION_CALL, which requires the CALL_PHONE permission.
	 */
	public void call(final String phone) {
		LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.confirm_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.show();
		TextView phone_call = (TextView) dialogView.findViewById(R.id.phone_call);
		TextView ok = (TextView) dialogView.findViewById(R.id.ok);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		phone_call.setText(phone);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent phoneIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phone));
				startActivity(phoneIntent);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Base listener holding a row position; the anonymous subclasses in the panel builders
	 * override onClick and read index.
	 */
	public class ClickIndexListener implements OnClickListener {
		int index;

		public ClickIndexListener(int index) {
			this.index = index;

		}

		@Override
		public void onClick(View v) {
		}

	}

	public class MyLocationListener implements BDLocationListener {
		/**
		 * A null fix is ignored and the client keeps running, so the load waits for a real fix.
		 */
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}

			province = location.getProvince(); // 得到省份
			aname = location.getCity(); // 得到城市
			area = location.getDistrict(); // 得到区/县
			street = location.getStreet(); // 得到街道信息
			detailAddr = location.getAddrStr(); // 得到详细地址

			// Stopped after the first fix, so later movement does not reload the list.
			mLocClient.stop();// 定位结束后，停止监听

			latitude = location.getLatitude();
			longitude = location.getLongitude();
			// A city picked by the user stays in the header even when a new fix arrives.
			if (chengshiming != null && chengshiming != "") {
				city_name.setText(chengshiming);
			} else {
				city_name.setText(aname);
			}

			loadListData();

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the client if the screen goes before the first fix; it is null if it opened offline.
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case 1:
			chengshiming = data.getStringExtra("aname");
			chengshibianhao = data.getStringExtra("city");
			city_name.setText(chengshiming);
			loadListData();
			break;

		}

	}
}
