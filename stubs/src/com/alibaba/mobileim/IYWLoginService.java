// Stand-in for the Alibaba BaiChuan IM SDK's IYWLoginService: logs a user in to IM (see YWIMKit).
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
    void login(YWLoginParam param, IWxCallback callback);
}
