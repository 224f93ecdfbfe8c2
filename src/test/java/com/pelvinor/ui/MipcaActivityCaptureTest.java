/*
 * Tests MipcaActivityCapture, the QR scanner, by feeding it synthetic camera preview frames that
 * hold QR codes. Plain text such as an ordinary URL is shown as a toast and scanning goes on. A
 * shop link finishes the scanner, saves the jid from its path in ShareKey.J_ID and in preferences,
 * loads a rewritten portal URL into HomeActivity's WebView and shows up as the newest entry in the
 * server's scan history. frame builds an NV21 buffer sized to the camera's preview, and lastScan
 * reads the newest history URL for the current user.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.android.pelvinor.view.ScanHistoryActivity;
import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.PreferenceUtil;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    @Test
    public void merchantLinkInAFrameOpensTheMerchantOtherTextKeepsScanning() throws Exception {
        Host.register("13712000001", "123456");
        HomeActivity home = Host.startHome();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        // The device creates the preview surface.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) capture.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // The camera field used by the later steps must be open once the surface exists, so every
        // registered callback receives surfaceCreated.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        capture.findViewById(R.id.scan_history).performClick();
        assertEquals(ScanHistoryActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());

        // An ordinary URL is only echoed as a toast, and the scanner stays open for the next
        // frame.
        shadowOf(capture.camera).invokePreviewCallback(frame(capture.camera, "http://example.com/"));
        assertEquals("http://example.com/", ShadowToast.getTextOfLatestToast());
        assertFalse(capture.isFinishing());

        String link = "http://h.shop.example/Index/index/uid/7/jid/53.html";
        shadowOf(capture.camera).invokePreviewCallback(frame(capture.camera, link));
        assertTrue(capture.isFinishing());
        // The jid 53 comes from the path segment that follows jid in the scanned link.
        assertEquals("53", ShareKey.J_ID);
        assertEquals("53", PreferenceUtil.getPreference(capture, "jid"));
        assertEquals("http://h.portal.example/Index/index/jid/53.html", shadowOf((WebView) home.findViewById(R.id.wv)).getLastLoadedUrl());
        assertTrue(Host.idleUntil(() -> link.equals(lastScan())));
    }

    /** A preview frame as the camera gives it (NV21 of its preview size) showing a QR code of text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The QR side equals the preview height so that the square fits in the frame's top-left
        // corner; a 640×480 preview, for example, would give a 480×480 matrix.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        // NV21 holds a full Y plane of width×height bytes followed by interleaved V/U samples at
        // quarter resolution, half as many again; 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the colour half carries no colour; the luminance bytes are
        // overwritten below.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only luminance is written: 0 for dark modules and 255 for light ones, and
                // columns past the QR width stay white as a quiet zone on the right.
                nv21[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    private static String lastScan() {
        try {
            JSONObject last = Host.post("http://h.mall.example/Api/ScanHisList", "uid=" + Constant.mUToken).getJSONArray("data").optJSONObject(0);
            // An empty history yields an empty string, so the polling comparison keeps failing
            // until the entry arrives.
            return last == null ? "" : last.optString("url");
        } catch (Exception e) {
            // Checked exceptions are wrapped so lastScan can be called from a lambda.
            throw new IllegalStateException(e);
        }
    }
}
