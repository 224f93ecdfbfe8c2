/*
 * Collects a new shipping address and posts it to the server. Name, phone, detailed address and
 * postcode come from text fields. Province, city and district come from three linked wheels in a
 * bottom popup, and the chosen names are joined into one area string. A default-address flag
 * switches between 1 and 0. Saving checks every field first and then sends a form POST through a
 * request queue that is created on first use; on success the activity returns result code 2 and
 * closes.
 */
package com.pelvinor.ui;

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
 * 新建地址
 */
public class NewAddressActivity extends LoadActivity implements View.OnClickListener{
	
	/**
	 * These form inputs are read only when the user taps save, so the typed text is not checked
	 * until then.
	 */
	private EditText userName,userPhone,detailAddress,areaCode; 
	private ImageView left;
	private TextView areaText,right,set_default;
	private View m_sel,m_nor;
	private RelativeLayout selectArea;
	
	/**
	 * These are created each time the popup is built; the scroll listeners and setAreaVal read
	 * them, so they are only valid once doPop has run.
	 */
	private WheelView province = null, city = null, area = null;
	
	private PopupWindow popupWindow;
	/**
	 * Stays null until the first save, then is reused; onDestroy stops it only if it was created.
	 */
	private RequestQueue mRequestQueue = null;
	/**
	 * 1 means this address is the default, shown by the m_sel view; 0 shows m_nor instead, and the
	 * value is sent as the text "1" or "0".
	 */
	private int defaultAddressState=1;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);  
		 setContentView(R.layout.new_address);  
		 
		 initUI();
		 initProvinceDatas();
	}

	private void initUI() {
		selectArea = (RelativeLayout) findViewById(R.id.selectArea);
		selectArea.setOnClickListener(this);
		
		areaText = (TextView) findViewById(R.id.areaText);
		left = (ImageView) findViewById(R.id.left);
		left.setOnClickListener(this);
		right = (TextView) findViewById(R.id.right);
		right.setOnClickListener(this);
		
		userName = (EditText) findViewById(R.id.userName);
		userPhone = (EditText) findViewById(R.id.userPhone);
		detailAddress = (EditText) findViewById(R.id.detailAddress);
		areaCode = (EditText) findViewById(R.id.areaCode);
		
		set_default = (TextView) findViewById(R.id.set_default);
		set_default.setOnClickListener(this);
		
		m_sel = findViewById(R.id.m_sel);
		
		m_nor = findViewById(R.id.m_nor);
	}
	
	/**
	 * Creates the Volley queue on first call using the application context, so it is not tied to
	 * this activity; it returns null if there is no application context.
	 */
	protected final RequestQueue getRequestQueue() {
		if (null == mRequestQueue) {
			Context appContext = getApplicationContext();
			if (null != appContext)
				mRequestQueue = Volley.newRequestQueue(appContext);
		}
		return mRequestQueue;
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue ends its worker threads, so responses that arrive after the activity
		// is gone are not delivered.
		if (null != mRequestQueue)
			mRequestQueue.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.right:
			doSave();
			break;
		case R.id.selectArea:
			hideSoft();
			doPop(v);
			break;
		case R.id.set_default:
			// Flips the flag and swaps which of the two marker views is visible, so the flag and
			// the visible marker always agree.
			if(defaultAddressState == 1){
				m_sel.setVisibility(View.GONE);
				m_nor.setVisibility(View.VISIBLE);
				defaultAddressState = 0;
			}else{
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
		default:
			break;
		}
	}
	
	/**
	 * Checks the fields in a fixed order and shows a toast for the first failure only, so one tap
	 * reports at most one problem.
	 */
	private void doSave() {
		String name = userName.getText().toString();
		String phone = userPhone.getText().toString();
		String maddress = detailAddress.getText().toString();
		String zipcode = areaCode.getText().toString();
		String address  = areaText.getText().toString();
		
		if(StringUtils.isEmpty(name)){
			Toast.makeText(this, "用户姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(StringUtils.isEmpty(phone)){
			Toast.makeText(this, "用户电话不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the length is checked: ten digits fail and any eleven characters pass, even with
		// letters in them.
		if(phone.length() != 11){
			Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The area text is empty until the popup's confirm button has filled it through
		// setAreaVal.
		if(StringUtils.isEmpty(address)){
			Toast.makeText(this, "省市区不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isEmpty(maddress)){
			Toast.makeText(this, "详细地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isEmpty(zipcode)){
			Toast.makeText(this, "邮政编码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The access token goes in the query string, while the user token travels in the form body
		// below.
		String address_save_url = String.format("https://api.example/Api/mobile_user_receiving?access_token=%s", Constant.mAcessToken);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("utoken", Constant.mUToken);
		map.put("name", name);
		map.put("type", "add");
		map.put("phone", phone);
		map.put("address", address);
		map.put("maddress", maddress);
		
		map.put("zipcode", zipcode);
		// Sends the flag as a string, for example 1 becomes "1".
		map.put("defaults", defaultAddressState+"");
		
		StringRequestPost addAddr = new StringRequestPost(
				address_save_url,
				map,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// An empty body shows no message, so the screen simply stays open.
						if (!StringUtils.isEmpty(response)) {
								try {
									JSONObject result = new JSONObject(response);
									String errcode = result.getString("errcode");
									// Only an errcode of "ok" counts as success; any other code,
									// or a body that is not valid JSON, shows the same save-failed
									// toast.
									if(errcode.equals("ok")){
										Toast.makeText(NewAddressActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
										// The caller can read result code 2 to see that an address
										// was added.
										setResult(2);
										finish();
									}else{
										Toast.makeText(NewAddressActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									Toast.makeText(NewAddressActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
								}
							}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(NewAddressActivity.this,
								"请求失败，" + error.getMessage());
					}
				});
		getRequestQueue().add(addAddr);
	}

	private void doPop(View v) {
		// If the popup is already showing, a tap does nothing; otherwise a new popup and new
		// wheels are built, so the wheels start again from the first province.
		if (popupWindow == null || !popupWindow.isShowing()) {
			View pop_item = LayoutInflater.from(this).inflate(R.layout.pop_item,
					null);
			popupWindow = new PopupWindow(pop_item, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			
			province = (WheelView) pop_item.findViewById(R.id.id_province);
			city = (WheelView) pop_item.findViewById(R.id.id_city);
			area = (WheelView) pop_item.findViewById(R.id.id_district);
			
			province.addScrollingListener(provinceScrollListener);
			city.addScrollingListener(cityScrollListener);
			
			province.setViewAdapter(new ArrayWheelAdapter<String>(this, mProvinceDatas));
			province.setVisibleItems(7);
			city.setVisibleItems(7);
			area.setVisibleItems(7);
			// Fills the city wheel for the current province, which in turn fills the district
			// wheel, so all three wheels have data before the popup appears.
			updateCities(0);
			
			popupWindow.setAnimationStyle(R.style.AnimationFade_bottom);
			popupWindow.setOutsideTouchable(true);
			// Setting a background drawable lets touches outside the popup close it, together with
			// setOutsideTouchable.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			// Dims the activity behind the popup; the dismiss listener below sets it back to 1.
			backgroundAlpha(0.5f);
			TextView confirm = (TextView) pop_item.findViewById(R.id.confirm);
			TextView cancel = (TextView) pop_item.findViewById(R.id.cancel);
			
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			
			confirm.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setAreaVal();
					popupWindow.dismiss();
				}
			});

			// Runs for cancel, confirm and outside touches alike, so the dimming is always cleared
			// however the popup closes.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}
	}

	/**
	 * The province comes from the province wheel's position, but the city and district lists are
	 * looked up by the names that updateCities and updateAreas last stored, so the result depends
	 * on those having run after each scroll.
	 */
	private void setAreaVal() {
		String provinceName = mProvinceDatas[province.getCurrentItem()];
		String cityName = mCitisDatasMap.get(mCurrentProviceName)[city.getCurrentItem()];
		String districtName = mDistrictDatasMap.get(mCurrentCityName)[area.getCurrentItem()];
		areaText.setText(provinceName+cityName+districtName);
	}

	OnWheelScrollListener provinceScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			// Refreshes the cities only when scrolling stops, not during the fling.
			updateCities(wheel.getCurrentItem());
		}
	};

	OnWheelScrollListener cityScrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}
		public void onScrollingFinished(WheelView wheel) {
			updateAreas(wheel.getCurrentItem());
		}
	};

	/**
	 * Reads the city wheel's own position rather than the argument, stores the city name for
	 * setAreaVal, and moves the district wheel back to its first entry.
	 */
	private void updateAreas(int cityIndex) {
		int pos = city.getCurrentItem();
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pos];
		String[] areas = mDistrictDatasMap.get(mCurrentCityName);

		// A city with no district list gets a single empty entry, so the wheel is never left
		// without an adapter.
		if (areas == null) {
			areas = new String[] { "" };
		}
		area.setViewAdapter(new ArrayWheelAdapter<String>(this, areas));
		area.setCurrentItem(0);
	}

	/**
	 * Changing the province resets the city wheel to its first entry and then rebuilds the
	 * districts, so a district from an earlier city cannot stay selected.
	 */
	private void updateCities(int provinceIndex) {
		int pos = province.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pos];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		city.setViewAdapter(new ArrayWheelAdapter<String>(this, cities));
		city.setCurrentItem(0);
		updateAreas(0);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// Alpha applies to the whole activity window: 0.5 makes it half transparent and 1 makes it
		// fully opaque.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	private void hideSoft() {
		// peekDecorView returns null if the window has no view yet, and in that case there is no
		// keyboard to hide.
		View decorView = getWindow().peekDecorView();
		if (decorView != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
	}
}
