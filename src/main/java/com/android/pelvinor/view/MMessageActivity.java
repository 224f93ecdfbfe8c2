/*
 * Fills the message center from a single /firestList request with the user token as uid, page 0
 * and at most 100 entries. Status 1 puts data.merch into the list view through
 * MessageMerchAdapter. The same reply fills the system-message row from data.msg and the merchant
 * row from data.mer, each with an unread dot shown when its status is 0. Opening either row hides
 * its dot locally without contacting the server. initData also clears the message dot on
 * HomeActivity and publishes a static handler so that other screens can ask for a reload or a
 * close.
 */
package com.android.pelvinor.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.xiantao.R;
import com.google.gson.Gson;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.HomeActivity;

import java.util.List;

/**
 * Message center. The merchant list comes from /firestList. The merchant summary row leads to the
 * merchant list (MMerchListActivity), the system-message row to the system-message detail screen
 * (MSystemMessageAcitivity).
 */
public class MMessageActivity extends BaseActivity {
    RelativeLayout rl_merch, rl_interactive;
    LinearLayout ll_back;
    ListView merchListView;
    ImageView interactive_icon, merch_icon, back;
    TextView interactive_title, interactive_content, merch_title, merch_content;
    /**
     * Static, so it refers to the handler of the most recently initialized instance;
     * MMerchsDetailActivity sends 2 to it.
     */
    public static Handler handler;
    View interactive_dot, merch_dot;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.rl_merch:
                Intent intent = new Intent(MMessageActivity.this, MMerchListActivity.class);
                startActivity(intent);
                // Only the local dot is hidden; the next reload shows it again if the server still
                // reports status 0.
                merch_dot.setVisibility(View.GONE);
                break;
            case R.id.rl_interactive:
                Intent systemMessageIntent = new Intent(MMessageActivity.this, MSystemMessageAcitivity.class);
                // Resetting to the default title makes the shared detail screen hide its store
                // button and keep its layout title, even if a merchant title was set earlier.
                MMerchsDetailActivity.titleString = "鲜淘快报";
                startActivity(systemMessageIntent);
                interactive_dot.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    protected int layoutId() {
        return com.android.xiantao.R.layout.act_message;
    }

    @Override
    protected void initData() {
        ll_back.setOnClickListener(this);
        rl_merch.setOnClickListener(this);
        rl_interactive.setOnClickListener(this);
        httpMessage();
        // Depends on HomeActivity having a live static instance when this screen opens.
        HomeActivity.getInstance().setMessageNoDot();
        // 1: reload the messages, 2: close this screen
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    httpMessage();
                }
                if (msg.what == 2) {
                    finish();
                }
            }
        };

    }

    public void httpMessage() {
        ApiHttpMap apiHttpMap = new ApiHttpMap();
        apiHttpMap.putDataMap("uid", Constant.mUToken);
        apiHttpMap.putDataMap("current_page", "0");
        apiHttpMap.putDataMap("per_page", "100");
        apiHttpMap.setHttpListener("/firestList", new ApiHttpMap.HttpListener() {
            @Override
            public void onSuccess(String data, int status) {
                if (status == 1) {
                    Gson gson = new Gson();
                    MessageModel messageModel = gson.fromJson(data, MessageModel.class);
                    // The list comes from data.merch, while the two summary rows come from its
                    // sibling fields msg and mer in the same data object.
                    List<MessageModel.Merch> merchs = messageModel.data.merch;
                    MessageMerchAdapter messageMerchAdapter = new MessageMerchAdapter(merchs, MMessageActivity.this);
                    merchListView.setAdapter(messageMerchAdapter);
                    // Each summary row is only ever switched to visible here; when its section is
                    // null, the row keeps its previous visibility and text.
                    if (messageModel.data.msg != null) {
                        rl_interactive.setVisibility(View.VISIBLE);
                        interactive_title.setText(messageModel.data.msg.title);
                        interactive_content.setText(messageModel.data.msg.content);
                        // Status 0 shows the dot; any other value hides it.
                        if (messageModel.data.msg.status == 0) {
                            interactive_dot.setVisibility(View.VISIBLE);
                        } else {
                            interactive_dot.setVisibility(View.GONE);
                        }
                    }
                    if (messageModel.data.mer != null) {
                        rl_merch.setVisibility(View.VISIBLE);
                        merch_title.setText(messageModel.data.mer.title);
                        merch_content.setText(messageModel.data.mer.content);
                        if (messageModel.data.mer.status == 0) {
                            merch_dot.setVisibility(View.VISIBLE);
                        } else {
                            merch_dot.setVisibility(View.GONE);
                        }
                    }

                }

            }
        });
    }

    @Override
    protected void initUI() {
        merchListView = (ListView) findViewById(R.id.merch_list);
        back = (ImageView) findViewById(R.id.back);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        rl_merch = (RelativeLayout) findViewById(R.id.rl_merch);
        rl_interactive = (RelativeLayout) findViewById(R.id.rl_interactive);
        interactive_icon = (ImageView) findViewById(R.id.interactive_icon);
        interactive_title = (TextView) findViewById(R.id.interactive_title);
        interactive_content = (TextView) findViewById(R.id.interactive_content);
        merch_title = (TextView) findViewById(R.id.merch_title);
        merch_content = (TextView) findViewById(R.id.merch_content);
        // The dots are looked up as plain Views because only their visibility changes.
        interactive_dot = findViewById(R.id.interactive_dot);
        merch_dot = findViewById(R.id.merch_dot);

    }

    @Override
    protected void userCall() {

    }
}
