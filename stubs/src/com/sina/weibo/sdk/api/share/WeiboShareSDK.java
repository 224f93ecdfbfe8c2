// Stand-in for the Sina Weibo SDK's WeiboShareSDK: gives an IWeiboShareAPI for a device without the
// Weibo app. Nothing can be sent; a response carried in an intent's extras is read and handed on.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {

            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (!intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                handler.onResponse(response);
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return false;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request,
                    AuthInfo authInfo, String token, WeiboAuthListener listener) {
                BaseMediaObject media = request.message.mediaObject;
                Log.i("WeiboShareSDK", "not sent, Weibo is not available: "
                        + (media instanceof TextObject ? ((TextObject) media).text : "") + " " + media.actionUrl);
                // This stub fails at once through the listener, whereas Weibo's SDK, given an
                // AuthInfo and token, shares through a web page when the Weibo app is absent.
                listener.onWeiboException(new WeiboException("微博不可用"));
                return false;
            }
        };
    }
}
