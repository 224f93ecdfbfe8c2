/*
 * Lists the user's merchants. initData wires the back button and requests /MerchantList with the
 * user token as uid, page 0 and at most 100 entries. On status 1 the reply is parsed with Gson
 * into MerchListModel and shown through MerchsAdapter. Other screens drive this one through the
 * static handler, which exists only after initData has run.
 */
package com.android.pelvinor.view;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.xiantao.R;
import com.google.gson.Gson;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;

import java.util.List;

public class MMerchListActivity extends BaseActivity {
    ListView merchlistview;
    ImageView back;
    /**
     * Static, so it belongs to the most recently initialized instance; MMerchsDetailActivity sends
     * 1 to it to close the list.
     */
    public static Handler handler;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected int layoutId() {
        return com.android.xiantao.R.layout.act_merchs;
    }

    @Override
    protected void initData() {
        back.setOnClickListener(this);

        httpMessage();
        // 1: close this screen, 2: reload the merchant list
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    finish();
                }
                if (msg.what == 2) {
                    httpMessage();
                }
            }
        };

    }

    public void httpMessage() {
        ApiHttpMap apiHttpMap = new ApiHttpMap();
        apiHttpMap.putDataMap("uid", Constant.mUToken);
        apiHttpMap.putDataMap("current_page", "0");
        apiHttpMap.putDataMap("per_page", "100");
        apiHttpMap.setHttpListener("/MerchantList", new ApiHttpMap.HttpListener() {
            @Override
            public void onSuccess(String data, int status) {
                // Any other status leaves the list view with whatever adapter it already had, so a
                // failed reload keeps the old rows.
                if (status == 1) {
                    Gson gson = new Gson();
                    MerchListModel merchListModel = gson.fromJson(data, MerchListModel.class);
                    List<MerchListModel.Merch> list = merchListModel.data;
                    MerchsAdapter merchsAdapter = new MerchsAdapter(list, MMerchListActivity.this);
                    merchlistview.setAdapter(merchsAdapter);
                }

            }
        });
    }

    @Override
    protected void initUI() {
        merchlistview = (ListView) findViewById(R.id.merchlistview);
        back = (ImageView) findViewById(R.id.back);
    }

    @Override
    protected void userCall() {

    }

}
