/*
 * Plain JUnit tests, with no Robolectric runner, for pure helpers: URL building, JSON parsing of
 * welcome images and share text, MD5 hex output, mobile-number checks, and recognition of home and
 * user-centre URLs.
 */
package com.pelvinor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvinor.volley.UrlTool;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.junit.Test;

public class UtilRulesTest {

    @Test
    public void urlsAppendEncodedParamsAfterTheBase() {
        // LinkedHashMap keeps insertion order, and the expected string relies on jid coming before
        // secret.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("jid", "1");
        params.put("secret", "a b&c=d");
        // The base already ends with ?, so the parameters are appended directly. The space becomes
        // %20 rather than +, and & and = become %26 and %3D so they cannot split the query.
        String expected = "http://api.example/Api/get_token?jid=1&secret=a%20b%26c%3Dd";
        // All three builders must produce the same string for the same base and parameters.
        assertEquals(expected, UrlParser.getCompleteUrl("http://api.example/Api/get_token?", params));
        assertEquals(expected, UrlParser.getCompleteUrl_erweima("http://api.example/Api/get_token?", params));
        assertEquals(expected, UrlTool.paraseUrl("http://api.example/Api/get_token?", params));
    }

    @Test
    public void jsonParserReadsImagesAndShareText() throws JSONException {
        String images = "{\"errcode\":\"0\",\"data\":[{\"img\":\"/a.png\"},{\"img\":\"/b.png\"},{\"img\":\"/c.png\"}]}";
        // The first welcome image is data[0].img and the third is data[2].img.
        assertEquals("/a.png", JsonParser.paraseWelcomImageUrl(images));
        assertEquals("/c.png", JsonParser.paraseThirdWelcomImageUrl(images));
        assertEquals("来下载 http://h.example/d.html",
                JsonParser.paraseCustomString("{\"errcode\":\"0\",\"data\":\"来下载 http://h.example/d.html\"}"));
        // With only one image, the third-image reader must throw JSONException. The AssertionError
        // is reached only if it returns normally.
        try {
            JsonParser.paraseThirdWelcomImageUrl("{\"data\":[{\"img\":\"/a.png\"}]}");
            throw new AssertionError("fewer than three images must fail");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void md5GivesLowerCaseHex() {
        // These are the standard MD5 digests of the empty string and of abc, written in lowercase
        // hex.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5String(""));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5String("abc"));
    }

    @Test
    public void mobileNumbersAreElevenDigitsStartingWith13To19() {
        Utils utils = Utils.getInstance();
        assertTrue(utils.isMobileNO("13812345678"));
        assertTrue(utils.isMobileNO("19912345678"));
        // The prefix 12 is rejected, and so are ten digits, twelve digits and a trailing letter.
        assertFalse(utils.isMobileNO("12812345678"));
        assertFalse(utils.isMobileNO("1381234567"));
        assertFalse(utils.isMobileNO("138123456789"));
        assertFalse(utils.isMobileNO("1381234567a"));
    }

    @Test
    public void homeAndUserCentrePagesAreRecognised() {
        Utils utils = Utils.getInstance();
        // Home pages include index and index1 paths, several hosts and a multi-digit jid. Extra
        // path after .html and a cart page are not home pages.
        assertTrue(utils.isHomePage("http://h.portal.example/Index/index/jid/1.html"));
        assertTrue(utils.isHomePage("http://h.portal.example/Index/index1/jid/1.html"));
        assertTrue(utils.isHomePage("http://h.shop.example/Index/index/jid/12.html"));
        assertFalse(utils.isHomePage("http://h.portal.example/Index/index/opentype/app/jid/1.html/about.php?appId=1"));
        assertFalse(utils.isHomePage("http://h.mall.example/Choose/shoppingcarall/uid/3"));
        // The user-centre rule accepts both User and user, with or without .html.
        assertTrue(utils.isUserCenterPage("http://h.mall.example/User/index.html"));
        assertTrue(utils.isUserCenterPage("http://h.mall.example/user/index/uid/3"));
        assertFalse(utils.isUserCenterPage("http://h.portal.example/Index/index/jid/1.html"));
        assertFalse(utils.isUserCenterPage("http://h.mall.example/Choose/shoppingcarall/uid/3"));
    }
}
