/*
 * Splash screen. It shows the image whose URL arrives in the "thirdImageUrl" extra and, once that
 * image has loaded, counts down three seconds in the time label before opening MainActivity; the
 * go label skips ahead. A missing URL or a failed image load opens MainActivity at once.
 * loadWelcomImage offers a server route: it asks for an advert image with jid "1", prefixes the
 * returned path with the host and displays it. goToMainActivity returns once the activity is
 * finishing, so the countdown, the skip label and the failure callbacks can all call it but only
 * the first call starts MainActivity.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.util.JsonParser;
import com.pelvinor.util.MD5;
import com.pelvinor.util.Options;
import com.pelvinor.util.UrlParser;
import com.pelvinor.volley.StringRequestGet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class GetWelcomActivity extends Activity {
	ImageView iv_welcom;
	private TextView time;
	private TextView go;

	/**
	 * Seconds still shown in the countdown; countDown lowers it by one each second.
	 */
	private int secondsLeft = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the intent has FLAG_ACTIVITY_BROUGHT_TO_FRONT, the activity finishes without a
		// layout, so bringing an existing task forward runs no second splash.
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			setContentView(R.layout.activity_welcom);
			initUI();
			loadWelcomImageFromIntent();
		}
	}

	private void initUI() {
		iv_welcom = (ImageView) findViewById(R.id.iv_welcom);
		time = (TextView) findViewById(R.id.time);
		time.setText(String.valueOf(secondsLeft));
		
		go = (TextView) findViewById(R.id.go);
		go.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goToMainActivity();
			}
		});
	}

	private void loadWelcomImageFromIntent() {
		String imageUrl = getIntent().getStringExtra("thirdImageUrl");
		// Both a null and an empty URL skip the splash.
		if(imageUrl==null || imageUrl.equals("")){
			goToMainActivity();
		}else{
			updateUI(imageUrl);
		}
	}
	
	private String loadWelcomImage() {
		String expiretime = Long.toString(System.currentTimeMillis() + 150);
		String jid = "1";
		MD5.getMD5String(Constant.token + expiretime);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("jid", jid);
		String url = UrlParser.getCompleteUrl("http://api.example/Api/iMerchantAdvertImage?",
				params);
		StringRequestGet request = new StringRequestGet(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("WelcomLog", "response = " + response);
						String imageUrl = "";
						try {
							// The parsed value is joined to the host, so the reply has to carry a
							// path rather than a full URL.
							imageUrl = "http://api.example"
									+ JsonParser.paraseWelcomImageUrl(response);
							Log.i("WelcomLog", "imageUrl = " + imageUrl);
							updateUI(imageUrl);
						} catch (JSONException e) {
							e.printStackTrace();
							goToMainActivity();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("WelcomLog", "error = " + error.getMessage());
						goToMainActivity();
					}
				});
		MyApplication.getRequestQueue().add(request);
		return "";
	}

	private void updateUI(String urlImg) {
		ImageLoader.getInstance().displayImage(urlImg, iv_welcom,
				Options.getWelcomOptions(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The countdown starts only after the image is on screen, so a slow
						// download lengthens the splash.
						countDown();
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						goToMainActivity();
					}

				});

	}

	/**
	 * Shows the current value, then posts a step one second later that decrements it. Trace: 3 is
	 * shown; after 1 s it becomes 2 and is shown; after 2 s it becomes 1; after 3 s it becomes 0,
	 * fails the check against 1, and MainActivity opens.
	 */
	private void countDown() {
		time.setText(String.valueOf(secondsLeft));
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				secondsLeft--;
				if (secondsLeft < 1) {
					goToMainActivity();
				} else {
					countDown();
				}
			}
		}, 1000);
	}

	private void goToMainActivity() {
		// Tapping go leaves the posted countdown step pending; when it later calls here,
		// isFinishing is already true, so no second MainActivity starts.
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(GetWelcomActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("---> onStart()");
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("---> onResume()");
	}
}
