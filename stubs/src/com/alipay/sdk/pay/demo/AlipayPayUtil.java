// Stand-in for the order and signing helper of the Alipay SDK demo: builds the order string and
// signs it with the merchant's RSA private key, of which none is configured here.
package com.alipay.sdk.pay.demo;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class AlipayPayUtil {
    // The merchant's PKCS#8 RSA private key (Base64). None is configured.
    private static final String RSA_PRIVATE = "";

    public static String getOrderInfo(String subject, String body, String price, String outTradeNo,
            String notifyUrl) {
        return "out_trade_no=\"" + outTradeNo + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + price + "\""
                + "&notify_url=\"" + notifyUrl + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\"";
    }

    public static String sign(String content) {
        if (RSA_PRIVATE.isEmpty()) {
            return "";
        }
        try {
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT))));
            signature.update(content.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("RSA_PRIVATE is not a usable key", e);
        }
    }

    public static String getSignType() {
        return "sign_type=\"RSA\"";
    }
}
