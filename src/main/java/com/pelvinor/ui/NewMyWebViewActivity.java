/*
 * Loads the URL passed under SecondLevelPageActivity.Link_Tag in a WebView with JavaScript
 * enabled. The title back button closes the screen.
 */
package com.pelvinor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.xiantao.R;
import com.pelvinor.ui.home.SecondLevelPageActivity;

/**
 * 单个网页：打开 LINK 指向的页面（店铺、协议等），左上角返回
 */
public class NewMyWebViewActivity extends Activity implements View.OnClickListener {

	WebView webview;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_web_view);
		findViewById(R.id.title_back).setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView rather than passing them to an
		// outside browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(getIntent().getStringExtra(SecondLevelPageActivity.Link_Tag));
	}

	@Override
	public void onClick(View v) {
		// Only title_back is registered with this listener, so any click here means back.
		finish();
	}
}
