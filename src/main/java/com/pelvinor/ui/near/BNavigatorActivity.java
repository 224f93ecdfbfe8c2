package com.pelvinor.ui.near;

import android.app.Activity;

public class BNavigatorActivity extends Activity {
}
