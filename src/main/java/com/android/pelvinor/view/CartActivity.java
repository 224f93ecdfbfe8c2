/*
 * Loads the shopping cart page for the stored user id, building the URL once in initData and
 * reloading it on every resume.
 */
package com.android.pelvinor.view;

import com.pelvinor.ui.home.SecondLevelPageActivity;
import com.pelvinor.util.PreferenceUtil;

public class CartActivity extends SecondLevelPageActivity {

	@Override
	protected void initData() {
		mUrl = HttpMap.Server+ "/Choose/shoppingcarall/uid/"+PreferenceUtil.getPreference(this, "_u_id");
	}

	@Override
	public void onResume() {
		loadUrl(mUrl);
		super.onResume();
	}

}
