package com.pelvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.android.pelvinor.view.ScanHistoryActivity;
import com.android.xiantao.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.PreferenceUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫一扫: each preview frame of the camera is decoded as a QR code. A merchant link
 * (".../jid/N.html") makes N the current merchant and is opened on the home tab.
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback {

    // ScanHistoryAdapter sends message 1 after a history row was opened; until a capture screen
    // is open there is nothing to close.
    public static Handler closeHandler = new Handler(Looper.getMainLooper());

    Camera camera;
    private String lastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);

        ((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.scan_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MipcaActivityCapture.this, ScanHistoryActivity.class));
            }
        });
        closeHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    finish();
                }
            }
        };
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        camera.setDisplayOrientation(90);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setOneShotPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** A preview frame in the camera's format (NV21): its first width * height bytes are the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
                size.height, 0, 0, size.width, size.height, false);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)))
                    .getText();
            Matcher matcher = Pattern.compile("jid/(\\d+)\\.html").matcher(text);
            if (matcher.find()) {
                ShareKey.J_ID = matcher.group(1);
                PreferenceUtil.putPreference(this, "jid", ShareKey.J_ID);
                MainActivity.getInstance().refresh(text);
                finish();
                return;
            }
            // The same code stays in view for many frames: its text is shown once.
            if (!text.equals(lastText)) {
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                lastText = text;
            }
        } catch (ReaderException e) {
            // no QR code in this frame
        }
        camera.setOneShotPreviewCallback(this);
    }
}
