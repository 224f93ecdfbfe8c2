package com.pelvinor.ui;

import android.app.Activity;
import android.os.Handler;

import com.pelvinor.bean.Address;

public class ShopAddressActivity extends Activity {

    public static Handler handler;

    public void doAddressEdit(Address address) {
    }

    public void doAddressDel(Address address) {
    }
}
