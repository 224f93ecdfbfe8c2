/*
 * Shows one merchant's messages; the caller sets the static mid and titleString before starting
 * it. initData requests /MerchantMsgList for that mid with page 0 and at most 100 rows, and status
 * 1 fills the list through MMerchDetailAdapter. The store button closes this screen and asks the
 * merchant list and the message center to close through their static handlers. It then makes mid
 * the current jid and has MainActivity reload the store page for it.
 */
package com.android.pelvinor.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiantao.R;
import com.google.gson.Gson;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.MainActivity;

import java.util.List;

public class MMerchsDetailActivity extends BaseActivity {
    ListView mListView;
    LinearLayout ll_back;
    TextView title;
    /**
     * The default title marks system-message mode: initUI then keeps the layout's title and hides
     * the store button. MMessageActivity resets the field to this value before opening system
     * messages.
     */
    public static String titleString = "鲜淘快报";
    /**
     * Static, so it holds whatever value the last caller set.
     */
    public static String mid;
    ImageView go_store;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.go_store:
                finish();
                // Message 1 closes MMerchListActivity and message 2 closes MMessageActivity,
                // according to their handlers, so those screens are closed along with this one.
                MMerchListActivity.handler.sendEmptyMessage(1);
                MMessageActivity.handler.sendEmptyMessage(2);
                ShareKey.J_ID = mid;
                MainActivity.getInstance().refresh("http://h.shop.example/Index/index/jid/" + ShareKey.J_ID + ".html");


        }
    }

    @Override
    protected int layoutId() {
        return com.android.xiantao.R.layout.act_mmerchs_detail;
    }

    @Override
    protected void initData() {
        ll_back.setOnClickListener(this);
        // Public and overridable; MSystemMessageAcitivity replaces only this request and keeps the
        // rest of the screen.
        httpDetail();
    }

    public void httpDetail() {
        ApiHttpMap apiHttpMap = new ApiHttpMap();
        apiHttpMap.putDataMap("uid", Constant.mUToken);
        apiHttpMap.putDataMap("mid", mid);
        apiHttpMap.putDataMap("current_page", "0");
        apiHttpMap.putDataMap("per_page", "100");
        apiHttpMap.setHttpListener("/MerchantMsgList", new ApiHttpMap.HttpListener() {
            @Override
            public void onSuccess(String data, int status) {
                if (status == 1) {
                    Gson gson = new Gson();
                    MessageDetailModel messageDetailModel = gson.fromJson(data, MessageDetailModel.class);
                    List<MessageDetailModel.Detail> detail = messageDetailModel.data;
                    MMerchDetailAdapter mMerchDetailAdapter = new MMerchDetailAdapter(detail, MMerchsDetailActivity.this);
                    mListView.setAdapter(mMerchDetailAdapter);

                }

            }
        });
    }

    @Override
    protected void initUI() {
        mListView = (ListView) findViewById(R.id.mListView);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        title = (TextView) findViewById(R.id.title);
        go_store = (ImageView) findViewById(R.id.go_store);
        go_store.setOnClickListener(this);
        // Example: with titleString "某店" the title shows that text and the store button stays;
        // with the default title the layout's title stays and the button is removed.
        if (!titleString.equals("鲜淘快报")) {
            title.setText(titleString);

        } else {
            go_store.setVisibility(View.GONE);
        }
    }

    @Override
    protected void userCall() {

    }
}
