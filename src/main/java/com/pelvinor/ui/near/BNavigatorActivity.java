package com.pelvinor.ui.near;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen the navigator opens with its route bundle (the navigator's configParams). With no
 * navigation engine to draw the route, it lists the bundle's entries.
 */
public class BNavigatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView route = new TextView(this);
		Bundle configParams = getIntent().getExtras();
		for (String key : configParams.keySet()) {
			route.append(key + ": " + configParams.get(key) + "\n");
		}
		setContentView(route);
	}
}
