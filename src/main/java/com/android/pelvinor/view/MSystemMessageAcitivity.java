package com.android.pelvinor.view;

import com.google.gson.Gson;
import com.pelvinor.constant.Constant;

import java.util.List;

/**
 * Reuses the detail screen's layout and UI. Only the request changes: no mid is sent, and entries
 * come from /aitaojieMsgList.
 */
public class MSystemMessageAcitivity extends MMerchsDetailActivity {

    /**
     * Same paging as the parent: page 0, at most 100 entries, filled only when status is 1.
     */
    @Override
    public void httpDetail() {
        HttpMap1 httpMap1 = new HttpMap1();
        httpMap1.putDataMap("uid", Constant.mUToken);
        httpMap1.putDataMap("current_page", "0");
        httpMap1.putDataMap("per_page", "100");
        httpMap1.setHttpListener("/aitaojieMsgList", new HttpMap1.HttpListener() {
            @Override
            public void onSuccess(String data, int status) {
                if (status == 1) {
                    Gson gson = new Gson();
                    MessageDetailModel messageDetailModel = gson.fromJson(data, MessageDetailModel.class);
                    List<MessageDetailModel.Detail> detail = messageDetailModel.data;
                    MMerchDetailAdapter mMerchDetailAdapter = new MMerchDetailAdapter(detail, MSystemMessageAcitivity.this);
                    mListView.setAdapter(mMerchDetailAdapter);

                }

            }
        });
    }
}
