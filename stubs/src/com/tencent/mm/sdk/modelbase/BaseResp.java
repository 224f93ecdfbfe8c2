// Stand-in for the WeChat SDK's BaseResp: the base of WeChat's responses, with its error codes.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
