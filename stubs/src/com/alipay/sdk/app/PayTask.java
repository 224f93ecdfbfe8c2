// Stand-in for the Alipay SDK's PayTask: there is no Alipay here, so every payment answers unpaid
// (the result Alipay gives when the buyer leaves without paying) unless a test sets the result.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile String resultForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result pay() answers from now on; null restores the unpaid answer. */
    public static void setResultForTest(String result) {
        resultForTest = result;
    }

    public String pay(String payInfo) {
        return resultForTest != null ? resultForTest : "resultStatus={6001};memo={用户中途取消};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }
}
