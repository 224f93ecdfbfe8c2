/*
 * Shows one message page in a WebView. onCreate reads the message id from the launching Intent's
 * "PID" extra, binds the views, configures the WebView, then loads the page built from that id.
 * The order matters: loadUrl uses wv_info, which initUI assigns, and mPid, which initData sets.
 * The back button is the only click handled, and it closes the screen.
 */
package com.pelvinor.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.android.xiantao.R;

public class MsgInfoActivity extends Activity implements View.OnClickListener{
	
	Button btn_back;
	TextView tv_title;
	WebView wv_info;
	
	/**
	 * The empty start value is replaced by getStringExtra, which returns null when the extra is
	 * absent; string concatenation in loadUrl would then put the text "null" into the URL.
	 */
	String mPid = "";
	private static final String URL = "http://api.example/Message/index/pid/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_info);
		initData();
		initUI();
		initWebView();
		loadUrl(mPid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	private void initData() {
		mPid = getIntent().getStringExtra("PID");
		Log.i("AppDebug", "mPid = " + mPid);
	}
	
	private void initUI() {
		wv_info = (WebView)findViewById(R.id.wv_info);
		tv_title = (TextView)findViewById(R.id.tv_title);
		btn_back = (Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		  wv_info.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		  // A scale of 0 leaves the first zoom level to the WebView's default behaviour.
		  wv_info.setInitialScale(0);

		  wv_info.setHorizontalScrollBarEnabled(true);
		  wv_info.setHorizontalScrollbarOverlay(true);

		  WebSettings webSettings = wv_info.getSettings();
		  webSettings.setJavaScriptEnabled(true);
		  webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
		  webSettings.setUseWideViewPort(true);
		  webSettings.setSupportZoom(false);
		  webSettings.setUseWideViewPort(true);
		  webSettings.setBlockNetworkImage(false);
		  webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		  // A plain WebViewClient makes followed links load inside this WebView rather than being
		  // handed to a browser app.
		  wv_info.setWebViewClient(new WebViewClient());
		  wv_info.setWebChromeClient(new WebChromeClient());    
	}
	
	private void loadUrl(String pid) {
		// For pid "12" the address is URL followed by "12.html".
		String url = URL + pid + ".html";
		wv_info.loadUrl(url);
	}

}
