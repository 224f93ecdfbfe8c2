// Stand-in for the WeChat SDK's WXAPIFactory: gives an IWXAPI for a device without WeChat. Nothing
// can be sent; a response carried in an intent's extras is read and handed to the handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {

            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // WeChat is not installed, so nothing is sent; the log says what would have been.
                if (req instanceof SendMessageToWX.Req) {
                    Log.i("WXAPI", "not sent, WeChat is not installed: " + ((SendMessageToWX.Req) req).message.description);
                }
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (!intent.hasExtra("_wxapi_command_type")) {
                    return false;
                }
                BaseResp resp;
                switch (intent.getIntExtra("_wxapi_command_type", 0)) {
                    case 1:
                        SendAuth.Resp authResp = new SendAuth.Resp();
                        authResp.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                        resp = authResp;
                        break;
                    case 2:
                        resp = new SendMessageToWX.Resp();
                        break;
                    default:
                        return false;
                }
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
