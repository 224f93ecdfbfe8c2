package com.pelvinor.ui.my;

import android.app.Activity;

public class AccountcenterActivity extends Activity {
}
