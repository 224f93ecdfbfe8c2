/*
 * Edits an existing delivery address that arrives in the launching intent under "model". initUI
 * fills the form from it. The set_default row flips defaultAddressState between 1 and 0 and swaps
 * the m_sel and m_nor indicators. The area row opens a bottom popup with three linked wheels
 * (province, city, district), and confirming it writes the chosen names into areaText. doSave
 * checks the five fields in order and posts them with type "edit" through a lazily created Volley
 * queue, which onDestroy stops; an errcode of "ok" sets result code 1 and finishes the activity.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.android.xiantao.R;
import com.pelvinor.bean.Address;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.StringUtils;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑收货地址
 *
 */
public class EditAddressActivity extends LoadActivity implements View.OnClickListener {

	private ImageView left;
	private TextView right;
	/**
	 * The address being edited; initUI reads it for the initial field values and doSave reads its
	 * receivingid and userid, so the intent must carry it before initUI runs.
	 */
	private Address item;

	private EditText userName;
	private EditText userPhone;
	private EditText detailAddress;
	private EditText areaCode;
	private RelativeLayout selectArea;
	private TextView areaText;

	private TextView set_default;
	private View m_sel;
	private View m_nor;

	/**
	 * Kept as a field so the cancel and confirm listeners can dismiss it; doPop replaces it with a
	 * new instance whenever it is not showing.
	 */
	private PopupWindow popupWindow;

	/**
	 * Null until the first doPop, and updateCities, updateAreas and setAreaVal dereference them,
	 * so those methods are only reached once the popup has been built.
	 */
	private WheelView province = null;
	private WheelView city = null;
	private WheelView area = null;

	private RequestQueue mRequestQueue = null;
	/**
	 * 1 marks the address as default and 0 as not; doSave sends it as the string "1" or "0" in the
	 * "defaults" parameter.
	 */
	private int defaultAddressState = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_address);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("编辑收货地址");
		item = (Address) getIntent().getSerializableExtra("model");
		initUI();
		initProvinceDatas();
	}

	@SuppressLint("ResourceAsColor")
	private void initUI() {
		selectArea = (RelativeLayout) findViewById(R.id.selectArea);
		selectArea.setOnClickListener(this);
		areaText = (TextView) findViewById(R.id.areaText);

		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		right = (TextView) findViewById(R.id.right);
		right.setOnClickListener(this);

		set_default = (TextView) findViewById(R.id.set_default);
		userName = (EditText) findViewById(R.id.userName);
		userPhone = (EditText) findViewById(R.id.userPhone);
		detailAddress = (EditText) findViewById(R.id.detailAddress);
		areaCode = (EditText) findViewById(R.id.areaCode);

		userName.setText(item.getName());
		userPhone.setText(item.getPhone());
		areaText.setText(item.getAddress());
		detailAddress.setText(item.getMaddress());
		areaCode.setText(item.getZipcode());

		set_default.setOnClickListener(this);
		m_sel = findViewById(R.id.m_sel);
		m_nor = findViewById(R.id.m_nor);
		// Only the exact string "1" selects the default indicator; any other value, for example
		// "0", shows the non-default one and sets the state to 0.
		if (item.getDefaults().equals("1")) {
			defaultAddressState = 1;
			m_sel.setVisibility(View.VISIBLE);
			m_nor.setVisibility(View.GONE);
		} else {
			defaultAddressState = 0;
			m_sel.setVisibility(View.GONE);
			m_nor.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Built on the first save only, so opening the screen and leaving without saving creates no
	 * queue; the method returns null if no application context is available.
	 */
	protected final RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			Context c = this.getApplicationContext();
			if (c != null) {
				mRequestQueue = Volley.newRequestQueue(c);
			}
		}
		return mRequestQueue;
	}

	@Override
	protected void onDestroy() {
		// The queue may never have been created, hence the null check before stopping it.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			this.finish();
			break;
		case R.id.right:
			doSave();
			break;
		case R.id.selectArea:
			// The keyboard is hidden first so that a keyboard opened from one of the text fields
			// does not stay over the popup shown at the bottom.
			hideSoft();
			doPop(v);
			break;
		case R.id.set_default:
			// Each tap on set_default flips the state: 1 becomes 0 and hides m_sel, 0 becomes 1
			// and shows it.
			if (defaultAddressState == 1) {
				m_sel.setVisibility(View.GONE);
				m_nor.setVisibility(View.VISIBLE);
				defaultAddressState = 0;
			} else {
				m_sel.setVisibility(View.VISIBLE);
				m_nor.setVisibility(View.GONE);
				defaultAddressState = 1;
			}
			break;
		case R.id.m_sel:
			m_sel.setVisibility(View.GONE);
			m_nor.setVisibility(View.VISIBLE);
			defaultAddressState = 0;
			break;
		case R.id.m_nor:
			m_sel.setVisibility(View.VISIBLE);
			m_nor.setVisibility(View.GONE);
			defaultAddressState = 1;
			break;
		}
	}

	private void doSave() {
		String name = userName.getText().toString();
		String phone = userPhone.getText().toString();
		String m_address = detailAddress.getText().toString();
		String zipcode = areaCode.getText().toString();
		String address = areaText.getText().toString();

		// The first empty field in this order shows its own toast and nothing is sent. areaText
		// starts with the stored address, so it is only empty when that stored address was empty.
		if (StringUtils.isEmpty(name)) {
			Toast.makeText(this, "用户姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(phone)) {
			Toast.makeText(this, "用户电话不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(address)) {
			Toast.makeText(this, "省市区不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(m_address)) {
			Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isEmpty(zipcode)) {
			Toast.makeText(this, "邮政编码不能为空", Toast.LENGTH_SHORT).show();
		} else {

			// The access token goes in the query string and every other value goes in the POST
			// body built below.
			String url = String.format(
					"https://api.example/Api/mobile_user_receiving?access_token=%s",
					Constant.mAcessToken);
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", "edit");
			params.put("utoken", Constant.mUToken);
			params.put("receivingid", item.getReceivingid());
			params.put("userid", item.getUserid());
			params.put("name", name);
			params.put("phone", phone);
			params.put("address", address);
			params.put("maddress", m_address);
			params.put("zipcode", zipcode);
			params.put("defaults", defaultAddressState + "");

			StringRequestPost request = new StringRequestPost(url, params,
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// An empty reply is ignored without a toast and the screen stays open.
							if(StringUtils.isEmpty(response))return;
							try {
								JSONObject json_result_obj = new JSONObject(response);
								// getString throws when errcode is absent, so that case ends in
								// the failure toast in the catch block.
								String errcode = json_result_obj.getString("errcode");
								if(errcode.equals("ok")){
									Toast.makeText(EditAddressActivity.this,
											"保存成功", Toast.LENGTH_SHORT).show();
									// Result code 1 tells the calling screen that the address was
									// saved.
									setResult(1);
									EditAddressActivity.this.finish();
								}else{
									Toast.makeText(EditAddressActivity.this,
											"保存失败", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								Toast.makeText(EditAddressActivity.this,
										"保存失败", Toast.LENGTH_SHORT).show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.show(EditAddressActivity.this,
									"请求失败," + error.getMessage());

						}
					});
			getRequestQueue().add(request);
		}

	}

	/**
	 * The city wheel is rebuilt only when scrolling stops, not on every step, so one fling
	 * triggers one rebuild of the city and district wheels.
	 */
	OnWheelScrollListener provinceScrollListener = new OnWheelScrollListener() {

	                       @Override
	                       public void onScrollingStarted(WheelView wheel) {
	                       }

	                       @Override
	                       public void onScrollingFinished(WheelView wheel) {
	                               int pCurrent = wheel.getCurrentItem();
	                               updateCities(pCurrent);
	                       }
	               };

	OnWheelScrollListener cityScrollListener = new OnWheelScrollListener() {
	                       @Override
	                       public void onScrollingStarted(WheelView wheel) {
	                       }

	                       @Override
	                       public void onScrollingFinished(WheelView wheel) {
	                               int cityIndex = wheel.getCurrentItem();
	                               updateAreas(cityIndex);
	                       }
	               };

	private void doPop(View v) {
		// While the popup is showing, a tap does nothing. Otherwise a fresh popup and fresh wheels
		// are built, so earlier wheel positions are lost and the wheels restart at the first
		// province through updateCities(0).
		if (popupWindow == null || !popupWindow.isShowing()) {
			View pop_item = LayoutInflater.from(this).inflate(
					R.layout.pop_item, null);
			popupWindow = new PopupWindow(pop_item, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			province = (WheelView) pop_item.findViewById(R.id.id_province);
			city = (WheelView) pop_item.findViewById(R.id.id_city);
			area = (WheelView) pop_item.findViewById(R.id.id_district);

			province.addScrollingListener(provinceScrollListener);
			city.addScrollingListener(cityScrollListener);

			province.setViewAdapter(new ArrayWheelAdapter<String>(this,
					mProvinceDatas));

			province.setVisibleItems(7);
			city.setVisibleItems(7);
			area.setVisibleItems(7);

			updateCities(0);

			popupWindow.setAnimationStyle(R.style.AnimationFade_bottom);
			popupWindow.setOutsideTouchable(true);
			// A background drawable is set together with outside-touchable so that a touch outside
			// the popup dismisses it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			// Dims the activity window to half opacity; the dismiss listener below restores it for
			// every way the popup closes (cancel, confirm or an outside touch).
			backgroundAlpha(0.5f);

			TextView confirm = (TextView) pop_item.findViewById(R.id.confirm);
			TextView cancel = (TextView) pop_item.findViewById(R.id.cancel);

			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm copies the wheel selection before dismissing; cancel leaves areaText
					// unchanged.
					setAreaVal();
					popupWindow.dismiss();
				}
			});

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}

	}

	/**
	 * 省市区
	 */
	private void setAreaVal() {
		// The city and district arrays are looked up by mCurrentProviceName and mCurrentCityName,
		// which updateCities and updateAreas set from the wheels. If the wheels show provinces A,
		// B and C with B selected, then city D and district E, areaText becomes "BDE", with no
		// separators.
		String provinceName = mProvinceDatas[province.getCurrentItem()];
		String cityName = mCitisDatasMap.get(mCurrentProviceName)[city
				.getCurrentItem()];
		String districtName = mDistrictDatasMap.get(mCurrentCityName)[area
				.getCurrentItem()];
		areaText.setText(new StringBuilder().append(provinceName).append(cityName).append(districtName)
				.toString());
	}

	private void updateAreas(int index) {
		// Reads the city wheel position itself, stores that city's name for setAreaVal, and
		// rebuilds the district wheel at index 0. A city with no district entry gets a single
		// blank row.
		int cityIndex = city.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[cityIndex];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		area.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		area.setCurrentItem(0);
	}

	private void updateCities(int index) {
		// Takes the province from the wheel, resets the city wheel to index 0 (a single blank row
		// if the province has no cities), then calls updateAreas so the district wheel matches
		// that first city.
		int pCurrent = province.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}

		city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		city.setCurrentItem(0);
		updateAreas(city.getCurrentItem());
	}

	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow()
				.getAttributes();
		// Changes the alpha of the whole activity window: 0.5 dims it behind the popup and 1
		// restores it.
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void hideSoft() {
		// peekDecorView returns null before the window's decor exists; then there is no window
		// token and nothing to hide.
		View v = getWindow().peekDecorView();
		if (null != v) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
