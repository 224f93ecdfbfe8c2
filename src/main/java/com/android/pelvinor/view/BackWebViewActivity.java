/*
 * Shows the second-level page with its back button made visible once the parent's onCreate setup
 * has run.
 */
package com.android.pelvinor.view;

import android.os.Bundle;
import android.view.View;

import com.pelvinor.ui.home.SecondLevelPageActivity;

public class BackWebViewActivity extends SecondLevelPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		back.setVisibility(View.VISIBLE);
	}
	
}
