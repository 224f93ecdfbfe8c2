/*
 * Shows the user's delivery addresses and reloads them after anything that may have changed them.
 * Reloads start from creation, from a save reported by the new-address or edit screen through
 * onActivityResult, from message 2 on the static handler, and from a successful delete. The
 * adapter is built over the same list object, so refilling that list in place and notifying the
 * adapter redraws the rows. A back URL in the starting intent makes leaving reopen that page in
 * SecondLevelPageActivity.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvinor.application.MyApplication;
import com.pelvinor.bean.Address;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.volley.StringRequestPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收货地址列表
 */
public class ShopAddressActivity extends Activity implements View.OnClickListener {

    /**
     * Static so code outside this screen can post to it. Each onCreate replaces it, so it refers
     * to the handler of the most recently created screen.
     */
    public static Handler handler;

    private ListView addressList;
    private TextView notData;
    /**
     * Shared with the adapter by reference; the list reply clears and refills this same object
     * rather than replacing it.
     */
    private List<Address> list = new ArrayList<Address>();
    private AddressAdapter adapter;
    /**
     * An empty string means there is no page to return to, which onBackPressed tests with
     * TextUtils.isEmpty.
     */
    private String mBackUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_address);
        if (getIntent().hasExtra(AddressAdapter.BACK_URL)) {
            mBackUrl = getIntent().getStringExtra(AddressAdapter.BACK_URL);
        }
        findViewById(R.id.shouhu_left).setOnClickListener(this);
        findViewById(R.id.newAddress).setOnClickListener(this);
        notData = (TextView) findViewById(R.id.notData);
        addressList = (ListView) findViewById(R.id.addressList);
        adapter = new AddressAdapter(this, list);
        addressList.setAdapter(adapter);
        // AddressAdapter sends message 2 after it saved a row's default flag.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 2) {
                    getAddressList();
                }
            }
        };
        getAddressList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.shouhu_left:
            onBackPressed();
            break;
        case R.id.newAddress:
            // Request code 2 for a new address. Reloading depends on the result code, not on this
            // request code.
            startActivityForResult(new Intent(this, NewAddressActivity.class), 2);
            break;
        default:
            break;
        }
    }

    /**
     * NewAddressActivity answers 2 and EditAddressActivity answers 1 after saving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes are checked rather than request codes, so a screen closed without saving
        // (result 0, RESULT_CANCELED) causes no reload.
        if (resultCode == 1 || resultCode == 2) {
            getAddressList();
        }
    }

    /**
     * Opened from a page with _back_url, leaving opens that page again.
     */
    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(mBackUrl)) {
            Intent intent = new Intent(this, SecondLevelPageActivity.class);
            intent.putExtra(SecondLevelPageActivity.Link_Tag, mBackUrl);
            startActivity(intent);
        }
        // finish runs in both branches, so this screen is not kept underneath the reopened page.
        finish();
    }

    public void doAddressEdit(Address address) {
        Intent intent = new Intent(this, EditAddressActivity.class);
        intent.putExtra("model", address);
        // Request code 1 for edits; the edit screen's result code 1 is what triggers the reload.
        startActivityForResult(intent, 1);
    }

    public void doAddressDel(Address address) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "del");
        params.put("utoken", Constant.mUToken);
        params.put("receivingid", address.getReceivingid());
        // A delete reply is not a list, so on success post falls through to reloading the list,
        // and on failure it toasts errmsg.
        post(params);
    }

    private void getAddressList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "list");
        params.put("utoken", Constant.mUToken);
        // Both requests read Constant.mUToken at call time, so they use whatever token is current
        // when they are sent.
        post(params);
    }

    /**
     * A list reply fills the rows; any other good reply means the list changed and is loaded again.
     */
    private void post(final Map<String, String> params) {
        String url = String.format("https://api.example/Api/mobile_user_receiving?access_token=%s",
                Constant.mAcessToken);
        StringRequestPost request = new StringRequestPost(url, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // errcode must be present; a reply without it throws JSONException and shows
                    // the generic failure toast. A missing errmsg gives an empty toast through
                    // optString.
                    if (!json.getString("errcode").equals("ok")) {
                        ToastUtil.show(ShopAddressActivity.this, json.optString("errmsg"));
                    } else if (params.get("type").equals("list")) {
                        // Gson turns the data array into Address objects. A missing data key
                        // throws JSONException before the list is cleared, so the old rows stay.
                        List<Address> data = new Gson().fromJson(json.getJSONArray("data").toString(),
                                new TypeToken<List<Address>>() {
                                }.getType());
                        list.clear();
                        list.addAll(data);
                        adapter.notifyDataSetChanged();
                        // The empty-state text shows only when the reloaded list has no rows.
                        notData.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        getAddressList();
                    }
                } catch (JSONException e) {
                    ToastUtil.show(ShopAddressActivity.this, "请求失败");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(ShopAddressActivity.this, "请求失败," + error.getMessage());
            }
        });
        MyApplication.getRequestQueue().add(request);
    }
}
