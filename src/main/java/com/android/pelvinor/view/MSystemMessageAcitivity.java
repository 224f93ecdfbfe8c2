/*
 * Reuses the merchant message screen for system messages by overriding only httpDetail: the
 * request goes to /aitaojieMsgList without a mid, using the same paging, model and adapter.
 */
package com.android.pelvinor.view;

import com.google.gson.Gson;
import com.pelvinor.constant.Constant;

import java.util.List;

public class MSystemMessageAcitivity extends MMerchsDetailActivity {

    @Override
    public void httpDetail() {
        ApiHttpMap apiHttpMap = new ApiHttpMap();
        apiHttpMap.putDataMap("uid", Constant.mUToken);
        apiHttpMap.putDataMap("current_page", "0");
        apiHttpMap.putDataMap("per_page", "100");
        apiHttpMap.setHttpListener("/aitaojieMsgList", new ApiHttpMap.HttpListener() {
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
