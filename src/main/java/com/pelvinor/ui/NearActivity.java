package com.pelvinor.ui;

import android.app.Activity;

public class NearActivity extends Activity {
}
