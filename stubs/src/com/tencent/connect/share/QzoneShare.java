// Stand-in for the Tencent QQ SDK's QzoneShare: QQ is not installed here, so sharing to Qzone
// reports that through its listener. Its bundle keys are QQShare's.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class QzoneShare extends QQShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;

    public QzoneShare(Context context, QQToken token) {
        super(context, token);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        Log.i("QzoneShare", "not shared, QQ is not installed: " + params);
        listener.onError(new UiError(-1, "QQ 未安装", "shareToQzone"));
    }
}
