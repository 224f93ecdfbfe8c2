// Stand-in for the Sina Weibo SDK's BaseResponse: the result of a share request.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
