/*
 * Reads jid and logo from preferences into the static ShareKey fields, where later screens such as
 * the share request read them. It then requests the welcome figure for that jid. On success it
 * displays the first image, waits two seconds and passes the third image's URL on. On any request
 * or parse failure it moves on immediately with no image URL.
 */
package com.pelvinor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.util.JsonParser;
import com.pelvinor.util.MD5;
import com.pelvinor.util.Options;
import com.pelvinor.util.PreferenceUtil;
import com.pelvinor.util.UrlParser;
import com.pelvinor.volley.StringRequestGet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/*
 * 加载欢迎图片界面
 * Shows the server's welcome image, then moves on to GetWelcomActivity.
 */
public class WelcomActivity extends Activity {
	
	/**
	 * Looked up in initUI and used as the target for the downloaded welcome image.
	 */
	ImageView iv_welcom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 应用已在运行、只是被带回前台时，直接关闭欢迎页
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// Finishing here skips the layout and the network request, so a resumed app goes
			// straight back to the screen it was on.
			finish();
		} else {
			setContentView(R.layout.activity_welcome);
			initUI();
			loadWelcomImage();
		}
	}

	private void initUI() {
		iv_welcom = (ImageView) findViewById(R.id.iv_welcom);
	}

	/*
	 * 加载欢迎图片
	 */
	private String loadWelcomImage() {
		String expiretime = Long.toString(System.currentTimeMillis() + 150);
		// The defaults are "1" for jid and empty for logo when nothing has been stored yet.
		String jid = PreferenceUtil.getPreference(WelcomActivity.this, "jid", "1");
		String logo = PreferenceUtil.getPreference(WelcomActivity.this, "logo", "");

		// These statics are shared with other screens. TianjiaActivity sends ShareKey.J_ID in its
		// share-data request.
		ShareKey.logo = logo;
		ShareKey.J_ID = jid;

		String sharedString = Constant.token + expiretime;
		String validateKey = MD5.getMD5String(sharedString);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("jid", jid);

		// Only jid is sent to the welcome-figure endpoint.
		String url = UrlParser.getCompleteUrl("http://h.appvendor.example/Api/iMerchantFigureImage?", params);
		StringRequestGet request = new StringRequestGet(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("welcome", "response = " + response);
				try {
					// The parser returns paths that are appended to the server host to form
					// absolute image URLs.
					String imageUrl = "http://h.appvendor.example"+JsonParser.paraseWelcomImageUrl(response);
					String thirdImageUrl = "http://h.appvendor.example"+JsonParser.paraseThirdWelcomImageUrl(response);
					Log.i("DebugTag", "imageUrl = " + imageUrl);
					updateUI(imageUrl,thirdImageUrl);
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed response skips the image entirely and continues without a third
					// image URL.
					goToGetWelcomActivity(null);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("DebugTag", "error = " + error.getMessage());
				goToGetWelcomActivity(null);
			}
		});
		MyApplication.getRequestQueue().add(request);
		return "";
	}

	private void updateUI(String urlImg,final String thridImg) {
		// The image loads asynchronously; the two-second delay is counted from here, so the next
		// screen opens even if the image has not appeared yet.
		ImageLoader.getInstance().displayImage(urlImg, iv_welcom, Options.getWelcomOptions());
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				goToGetWelcomActivity(thridImg);
			}
		}, 2000);
	}

	/**
	 * Every path out of this screen ends here. thridImgUrl is null after a request or parse
	 * failure. Finishing keeps the welcome screen off the back stack; once it is finishing (left
	 * with Back), nothing more is started.
	 */
	private void goToGetWelcomActivity(String thridImgUrl) {
		if (isFinishing()) {
			return;
		}
		Intent intent = new Intent(WelcomActivity.this, GetWelcomActivity.class);
		intent.putExtra("thirdImageUrl", thridImgUrl);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}
	
	@Override  
	   protected void onStart() {  
	       super.onStart();  
	       // Logs each start and resume to stdout; there is no other effect.
	       System.out.println("---> onStart()");  
	   }  
	  
	   @Override  
	   protected void onResume() {  
	       super.onResume();  
	       System.out.println("---> onResume()");  
	   }  

	
}
