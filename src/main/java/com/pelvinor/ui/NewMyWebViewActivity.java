package com.pelvinor.ui;

import android.app.Activity;

public class NewMyWebViewActivity extends Activity {
}
