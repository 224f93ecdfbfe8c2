/*
 * Shows a list of Address records, one row each, with name, phone, the combined address, a
 * default-address marker and either an edit or a delete button. Edit and delete clicks are passed
 * to the hosting context, which must be a ShopAddressActivity because the listeners cast it.
 * Tapping the default text calls setDefaultAddress. That method checks the record's fields, then
 * posts an "edit" request with the defaults flag flipped through the application's Volley queue.
 * On success it notifies ShopAddressActivity's static handler instead of changing the list here.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.bean.Address;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.StringUtils;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {
	private Context context;
	private List<Address> list;
	public static final String BACK_URL = "_back_url";
	private String mBackUrl = "";

	/**
	 * The adapter keeps the caller's list and reads it on each call, so the list must be non-null
	 * and getCount follows its current size.
	 */
	public AddressAdapter(Context context, List<Address> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated and its views looked up only when no recycled view is offered. The
		// holder is stored as the tag so that later binds reuse the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.address_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.detailAddress = (TextView) convertView
					.findViewById(R.id.detailAddress);
			holder.addressEdit = (TextView) convertView
					.findViewById(R.id.addressEdit);
			holder.addressDel = (TextView) convertView
					.findViewById(R.id.addressDel);
			holder.addressStatus = (ImageView) convertView
					.findViewById(R.id.select_status);
			holder.person_layout = (RelativeLayout) convertView
					.findViewById(R.id.person_layout);
			holder.defaut_icon = convertView
					.findViewById(R.id.defaut_icon);
			holder.defaut_text = (TextView) convertView
					.findViewById(R.id.defaut_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind sets new listeners that capture this item. A recycled row therefore never acts
		// on the address it showed before.
		final Address item = list.get(position);
		holder.name.setText(item.getName());
		holder.phone.setText(item.getPhone());
		// The region and the detail part are joined with no separator, so "X" and "Y" show as
		// "XY".
		holder.detailAddress.setText(item.getAddress() + item.getMaddress());
		// Only the string "1" counts as default, and any other value shows the unflagged style.
		// getDefaults must not return null, since equals is called on it.
		if (item.getDefaults().equals("1")) {
			holder.defaut_icon.setBackgroundDrawable(MyApplication
					.getInstance().getResources()
					.getDrawable(R.drawable.shape_addr_flag));
			holder.defaut_text.setTextColor(MyApplication.getInstance()
					.getResources().getColor(R.color.mainColor));
			holder.defaut_text.setText("默认地址");
		} else {
			holder.defaut_icon.setBackgroundDrawable(MyApplication
					.getInstance().getResources()
					.getDrawable(R.drawable.shape_addr_unflag));
			// The colour is an opaque ARGB grey, used in place of the main colour for non-default
			// rows.
			holder.defaut_text.setTextColor(0xff808080);
			holder.defaut_text.setText("设置为默认地址");
		}

		// Status 1 shows edit and hides delete, and any other status does the reverse. Both
		// branches set both views so a recycled row does not keep the old visibility.
		if (list.get(position).getStatus() == 1) {
			holder.addressEdit.setVisibility(View.VISIBLE);
			holder.addressDel.setVisibility(View.GONE);
		} else {
			holder.addressEdit.setVisibility(View.GONE);
			holder.addressDel.setVisibility(View.VISIBLE);
		}
		holder.addressEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ShopAddressActivity) context).doAddressEdit(item);
			}
		});
		holder.defaut_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDefaultAddress(item);
			}
		});
		holder.addressDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ShopAddressActivity) context).doAddressDel(item);
			}
		});



		return convertView;
	}

	class ViewHolder {
		public RelativeLayout person_layout;
		public TextView name, phone1, phone, detailAddress, addressEdit,
				addressDel;
		public ImageView addressStatus;
		public TextView defaut_text;
		public View defaut_icon;
	}

	/**
	 * The new flag is the opposite of the current one: "1" becomes "0", and anything else becomes
	 * "1". Fields are checked in the order name, phone, region, detail, zip code. The first empty
	 * one shows a short toast and returns before any request is built.
	 */
	public void setDefaultAddress(Address item) {
		String defaults = "";
		if (item.getDefaults().equals("1")) {
			defaults = "0";
		} else {
			defaults = "1";
		}
		String nameVal = item.getName();
		String phoneVal = item.getPhone();
		String maddressVal = item.getMaddress();
		String zipcodeVal = item.getZipcode();
		String addressVal = item.getAddress();
		if (StringUtils.isEmpty(nameVal)) {
			Toast.makeText(context, "用户姓名不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(phoneVal)) {
			Toast.makeText(context, "用户电话不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(addressVal)) {
			Toast.makeText(context, "省市区不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(maddressVal)) {
			Toast.makeText(context, "详细地址不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtils.isEmpty(zipcodeVal)) {
			Toast.makeText(context, "邮政编码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String addressUrl;
		addressUrl = String.format(
				"https://api.example/Api/mobile_user_receiving?access_token=%s",
				Constant.mAcessToken);

		// Every field of the record is sent again, along with the record and user ids, the user
		// token and the flipped defaults value.
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", "edit");
		param.put("utoken", Constant.mUToken);
		param.put("receivingid", item.getReceivingid());
		param.put("userid", item.getUserid());
		param.put("name", nameVal);
		param.put("phone", phoneVal);
		param.put("address", addressVal);
		param.put("maddress", maddressVal);
		param.put("zipcode", zipcodeVal);
		param.put("defaults", defaults);

		StringRequestPost request = new StringRequestPost(addressUrl, param,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Only a JSON reply whose errcode is "ok" notifies ShopAddressActivity's
						// handler with message 2. Empty, unparsable or other replies change
						// nothing and say that setting the default failed.
						if (!StringUtils.isEmpty(response)) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(response);
								if (jsonObject.getString("errcode").equals("ok")) {
									ShopAddressActivity.handler.sendEmptyMessage(2);
									return;
								}
							} catch (JSONException e) {
							}
						}
						Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or HTTP failure shows a toast with the error message appended.
						ToastUtil
								.show(context, "请求失败," + error.getMessage());
					}
				});
		// Volley delivers both callbacks on the main thread, so they can show toasts and post to
		// the handler directly.
		MyApplication.getRequestQueue().add(request);
	}

}
