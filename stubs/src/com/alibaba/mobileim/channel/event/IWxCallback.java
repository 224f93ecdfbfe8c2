// Stand-in for the Alibaba BaiChuan IM SDK's IWxCallback: the callback of IM requests.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String info);
}
