// Stand-in for the result parser of the Alipay SDK demo: reads resultStatus={..};result={..};memo={..}.
package com.alipay.sdk.pay.demo;

public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus={")) {
                resultStatus = valueOf(param);
            } else if (param.startsWith("result={")) {
                result = valueOf(param);
            }
        }
    }

    private static String valueOf(String param) {
        return param.substring(param.indexOf('{') + 1, param.lastIndexOf('}'));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    /** The out_trade_no="..." inside the result, or null when the result has none. */
    public String getOutTradeNo() {
        String key = "out_trade_no=\"";
        int start = result.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        return result.substring(start, result.indexOf('"', start));
    }
}
