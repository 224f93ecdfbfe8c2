/*
 * Shows the logged-in user's chat contacts and opens a chat screen when one is tapped. userCall
 * picks a path: if the stored ids and the user token are all present it posts to buildChat; if
 * only the token is present it fetches user info, saves it to preferences and then loads the list;
 * with no token it opens LoginActivity. The chat response becomes one merchant entry followed by
 * its shops, which ChatAdapter displays. A login broadcast sets a flag so the next onResume
 * reloads, and a location client started in initUI fills static address and coordinate fields from
 * its first fix.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.luofang.model.UserModel;
import com.android.pelvinor.view.ChatCustomUI;
import com.android.pelvinor.view.LoginActivity;
import com.android.pelvinor.view.ZActivityManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.android.xiantao.wxapi.WXEntryActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.pelvinor.application.MyApplication;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.bean.ChatBean;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.MD5;
import com.pelvinor.util.Options;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImqActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	public static final int REQUEST_CODE_LOGIN = 0;
	/**
	 * Broadcast action that LoginReceiver listens for; receiving it marks the list for a reload on
	 * the next onResume.
	 */
	public static final String LOGIN_ACTION = "_login_change";
	TextView tv_no_login;
	ListView list_imq;
	ChatAdapter mAdapter = null;
	/**
	 * Set by LoginReceiver and cleared in onResume, so one login change causes exactly one reload.
	 */
	private boolean mIsNeedUpdate = false;
	/**
	 * Time of the previous back press; starting at 0 makes the first press always show the toast.
	 */
	private long mExitTime = 0;

	// location
	LocationClient mLocClient;
	/**
	 * Shared static address fields, empty until MyLocationListener receives its first fix.
	 */
	public static String province = "";
	public static String city = "";
	public static String area = "";
	public static String street = "";
	public static String detailAddr = "";
	/**
	 * Coordinates stay 0.0 until the first fix arrives.
	 */
	public static double meLat;
	public static double meLng;
	public MyLocationListener mMyLocationListener;
	boolean mIsFirst = true;

	LoginReceiver mLoginReceiver = null;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_no_login:
				// The login result returns through onActivityResult, which reruns userCall.
				WXEntryActivity.goToLoginActivity(this, REQUEST_CODE_LOGIN);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any OK result triggers a reload, whatever the request code.
		if (resultCode == RESULT_OK) {
			userCall();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back is always consumed here, so the default handling never finishes this activity on
		// its own.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			handle = true;
		} else {
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	private void exitApp() {
		// Example: mExitTime 10000, press at 11500 gives 1500 ≤ 2000 and exits; a press at 13000
		// instead gives 3000 and only shows the toast.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			ToastUtil.show(this, "再按一次退出!");
		} else {
			exitApp(false);
		}
		// Updated after both branches, so each press restarts the two-second window.
		mExitTime = System.currentTimeMillis();
	}

	/**
	 * Finishes every activity tracked by ZActivityManager; passing false also ends the process
	 * with System.exit(0), while true leaves it running.
	 */
	public void exitApp(boolean isBackground) {
		ZActivityManager.getInstance().finishAllActivity();
		if (!isBackground) {
			System.exit(0);
		}

	}

	@Override
	protected int layoutId() {
		return R.layout.imq;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initUI() {
		tv_no_login = (TextView) findViewById(R.id.tv_no_login);
		tv_no_login.setOnClickListener(this);

		list_imq = (ListView) findViewById(R.id.list_imq);
		list_imq.setOnItemClickListener(this);
		mAdapter = new ChatAdapter(mContext);
		list_imq.setAdapter(mAdapter);

		mLocClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocClient.registerLocationListener(mMyLocationListener);
		// GPS on, address fields requested, gcj02 coordinates, 2000 ms repeat; the listener stops
		// the client after its first non-null fix.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setIsNeedAddress(true);
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setScanSpan(2000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void userCall() {
		if (checkLogin()) {
			loadChatList();
		} else {
			// Token present but stored ids missing: getUserInfo restores them and then calls
			// loadChatList itself.
			if (!TextUtils.isEmpty(Constant.mUToken)) {
				getUserInfo();
			} else {
				// 别的地方登录了
				ToastUtil.showLongToast(this, "账号已在其他地方登录");
				// Reached when there is no user token at all.
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}

		}
		// Guard so that repeated userCall runs register only one receiver.
		if (mLoginReceiver == null) {
			regeisterLoginReceiver();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mIsNeedUpdate) {
			userCall();
			mIsNeedUpdate = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if a receiver was registered; unregistering one that never was would
		// throw IllegalArgumentException.
		stopLoginReceiver();
	}

	/**
	 * Logged in only when the stored user id, the stored jid and the in-memory user token are all
	 * non-empty.
	 */
	private boolean checkLogin() {
		String uid = PreferenceUtil.getPreference(mContext, "_u_id");
		String jid = PreferenceUtil.getPreference(mContext, ShareKey.J_ID);
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(jid) && !TextUtils.isEmpty(Constant.mUToken)) {
			return true;
		} else
			return false;
	}

	private void loadChatList() {
		String uid = PreferenceUtil.getPreference(mContext, "_u_id");
		String jid = ShareKey.J_ID;
		String type = "luofanguser";
		// userkey is the MD5 of the uid and type wrapped in two fixed strings, so it differs for
		// each user id.
		String userKey = MD5.getMD5String("YOUR_SALT_PREFIX" + uid + type + "YOUR_SALT_SUFFIX");
		Map<String, String> params = new HashMap<String, String>();
		params.put("access_token", Constant.mAcessToken);
		params.put("userid", uid);
		params.put("jid", jid);
		params.put("type", type);
		params.put("userkey", userKey);

		StringRequestPost request = new StringRequestPost("http://api.example/Api/buildChat",
				params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// On success, swap the not-logged-in prompt for the list.
				destroyDialog();
				tv_no_login.setVisibility(View.GONE);
				list_imq.setVisibility(View.VISIBLE);
				// A null parse result reaches setData, which then just clears the list.
				List<ChatBean> chats = paraseChatBean(response);
				mAdapter.setData(chats);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure, the old list and view visibility are left as they were.
				destroyDialog();
				ToastUtil.show(mContext, "请求失败，" + error.getMessage());
			}
		});
		// The loading dialog shows before the request is queued; both callbacks dismiss it.
		showLoading();
		MyApplication.getRequestQueue().add(request);
	}

	/**
	 * Top-level userid and password go into Constant.BaiChuanID and BaiChuanPswd. The merchant is
	 * added first and each entry in merchant.shops after it, so a merchant with two shops yields
	 * three items. A missing merchant or shops key throws JSONException, and the partly built list
	 * is discarded in favour of null.
	 */
	private List<ChatBean> paraseChatBean(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		List<ChatBean> chats = new ArrayList<ChatBean>();
		JSONObject json = null;
		try {
			json = new JSONObject(response);
			Constant.BaiChuanID = json.optString("userid");
			Constant.BaiChuanPswd = json.optString("password");

			JSONObject merchant = json.getJSONObject("merchant");
			String name = merchant.optString("name");
			String userid = merchant.optString("userid");
			String mobile = merchant.optString("mobile");
			ChatBean chat = new ChatBean(name, userid, mobile);
			chats.add(chat);

			JSONArray array = merchant.getJSONArray("shops");
			Type type = new TypeToken<List<ChatBean>>() {
			}.getType();
			Gson gson = new Gson();
			List<ChatBean> childItems = gson.fromJson(array.toString(), type);

			for (ChatBean item : childItems) {
				item.setNickname(item.getName());
				// Every shop gets its name as its nickname and the same fixed avatar key.
				String img = "pic_1_lg";
				item.setAvatar(img);
				chats.add(item);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return chats;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position maps straight into the adapter's list, which setData last replaced.
		startIM(mAdapter.getItem(position));
	}

	public void getUserInfo() {
		// The access token travels in the query string, and the user token in the POST body.
		String url = String.format("https://api.example/Api/mobile_userinfo?access_token=%s", Constant.mAcessToken);
		Map<String, String> params = new HashMap<String, String>();
		params.put("utoken", Constant.mUToken);

		StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Gson gson = new Gson();
				UserModel user = null;
				try {
					user = gson.fromJson(response, UserModel.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// If parsing failed, user stays null and nothing else happens, with no message
				// shown.
				if (user != null) {
					String u_id = user.getM_uid();
					String jid = user.getM_jid();
					String nickname = user.getM_nickname();
					String avatar = user.getM_avatar();
					String phone = user.getM_phone();
					// Preferences are written only when a nickname is present, yet the list loads
					// either way.
					if (!TextUtils.isEmpty(nickname)) {
						PreferenceUtil.putPreference(mContext, "_NickName", nickname);
						PreferenceUtil.putPreference(mContext, "_u_id", u_id);
						PreferenceUtil.putPreference(mContext, ShareKey.J_ID, jid);
						PreferenceUtil.putPreference(mContext, "_Avatar", avatar);
						PreferenceUtil.putPreference(mContext, "_PHONE", phone);
						PreferenceUtil.putPreference(mContext, "_flu_avatar", user.getM_avatar());
					}
					loadChatList();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(mContext,"请求失败，"+error.getMessage());
			}
		});
		// Unlike loadChatList, no loading dialog is shown for this request.
		getRequestQueue().add(request);
	}

	private void startIM(ChatBean chatBean) {
		loginBaiChuan(chatBean);
		goToIM(chatBean);
	}

	private void loginBaiChuan(ChatBean chatBean) {
		final String userid = Constant.BaiChuanID;
		Log.e("BaiChuanID", userid);
	}

	private void goToIM(ChatBean chatBean) {
		// Static fields on ChatCustomUI are set before the chat intent starts so the chat screen
		// can read this contact.
		ChatCustomUI.userid = chatBean.getUserid();
		ChatCustomUI.username = chatBean.getName();
		ChatCustomUI.mobile = chatBean.getMobile();
		Intent intent = MyApplication.getInstance().getIMKit().getChattingActivityIntent(chatBean.getUserid());
		startActivity(intent);
	}

	/**
	 * Keeps its own list; setData replaces its contents and refreshes the ListView.
	 */
	class ChatAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private List<ChatBean> data;

		public ChatAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			data = new ArrayList<ChatBean>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public ChatBean getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			// The head image is the same for every row: ShareKey.logo if it is non-empty,
			// otherwise the bundled logo drawable.
			View view = inflater.inflate(R.layout.item_chat_list, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_name);
			tv.setText(getItem(position).getName());

			ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
			if (!ShareKey.logo.isEmpty()) {
				ImageLoader.getInstance().displayImage(ShareKey.logo, iv_head, Options.getWelcomOptions());
			} else {
				iv_head.setImageResource(R.drawable.logo);
			}

			return view;
		}

		/**
		 * Passing null leaves the list empty instead of failing.
		 */
		public void setData(List<ChatBean> data) {
			this.data.clear();
			if (data != null) {
				this.data.addAll(data);
			}
			notifyDataSetChanged();
		}
	}

	private void regeisterLoginReceiver() {
		mLoginReceiver = new LoginReceiver();
		IntentFilter filter = new IntentFilter(LOGIN_ACTION);
		registerReceiver(mLoginReceiver, filter);
	}

	private void stopLoginReceiver() {
		if (mLoginReceiver != null) {
			unregisterReceiver(mLoginReceiver);
		}
	}

	private class LoginReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only sets the flag; the reload waits until the activity resumes.
			mIsNeedUpdate = true;
		}
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The first non-null fix stops the client, so the static fields hold that fix until
			// the client is started again.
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
