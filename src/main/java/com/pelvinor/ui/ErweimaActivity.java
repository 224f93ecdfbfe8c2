/*
 * Shows a QR code image. onCreate wires the back button, then loadQrCodeImage sends a GET with
 * access_token, utoken and jid built by UrlParser.getCompleteUrl_erweima. It reads the "qrcode"
 * field of the JSON reply and passes it to updateUI, which loads it into erweima through Universal
 * Image Loader. A failed request shows a toast with the error message; an unparsable reply only
 * prints a stack trace and leaves the image empty.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.Options;
import com.pelvinor.util.ToastUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.volley.StringRequestGet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ErweimaActivity extends Activity {
	
	private ImageView fanhui;
	private ImageView erweima;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_erweima);

		initView();
		loadQrCodeImage();
	}
	
	private void initView() {
		fanhui = (ImageView) findViewById(R.id.iv_back);
		erweima= (ImageView) findViewById(R.id.erweima_image);
		
				fanhui.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	
	private String loadQrCodeImage() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", Constant.mAcessToken);
		params.put("utoken", Constant.mUToken);
		params.put("jid", ShareKey.J_ID);
		String url = UrlParser.getCompleteUrl_erweima("https://api.example/Api/mobile_create_qrcode?",
				params);
		StringRequestGet request = new StringRequestGet(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json_result_obj = new JSONObject(response);
							// optString yields "" when "qrcode" is absent, so that case reaches
							// updateUI with an empty URL instead of throwing.
							String imageUrl = json_result_obj.optString("qrcode");
							updateUI(imageUrl);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(ErweimaActivity.this, "请求失败," + error.getMessage());
					}
					
				});
		// Uses the application-wide queue, so the request is not tied to this activity's
		// lifecycle.
		MyApplication.getRequestQueue().add(request);
		return "";
	}

	private void updateUI(String urlImg) {
		ImageLoader.getInstance().displayImage(urlImg, erweima,
				Options.getWelcomOptions(), new SimpleImageLoadingListener() {
					// Left empty; the image loader sets the bitmap on erweima itself.
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				});
	}

	
}
