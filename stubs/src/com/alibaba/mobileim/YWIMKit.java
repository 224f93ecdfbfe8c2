// Stand-in for the Alibaba BaiChuan IM SDK's YWIMKit: its login fails (there is no IM server) and
// its chat screen is the stand-in ChattingActivity.
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWIMKit {
    private final Context context;

    YWIMKit(Context context) {
        this.context = context;
    }

    public IYWLoginService getLoginService() {
        return new IYWLoginService() {
            @Override
            public void login(YWLoginParam param, IWxCallback callback) {
                callback.onError(-1, "没有 IM 服务器");
            }
        };
    }

    public Intent getChattingActivityIntent(String userId) {
        return new Intent(context, ChattingActivity.class).putExtra(ChattingActivity.EXTRA_USER_ID, userId);
    }
}
