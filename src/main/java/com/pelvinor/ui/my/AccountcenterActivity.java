/*
 * Shows the account centre: the cached nickname and bound phone number, plus rows that open the
 * nickname, password, phone-binding, delivery-address and other account screens. Both values are
 * read from the preference keys that MyActivity writes after its user-info request. They are read
 * only in initData, and nothing in this class reads them again when a sub-screen returns. The back
 * row finishes the screen, and every other registered row starts exactly one screen.
 */
package com.pelvinor.ui.my;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.ui.ShopAddressActivity;
import com.pelvinor.util.PreferenceUtil;

/**
 * 账户中心
 */
public class AccountcenterActivity extends BaseActivity {

    TextView nicheng_xiugai, binded_phone_info;

    @Override
    protected int layoutId() {
        return R.layout.zhanghu;
    }

    @Override
    protected void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.zhanghu_nicheng).setOnClickListener(this);
        findViewById(R.id.zhanghu_mima).setOnClickListener(this);
        findViewById(R.id.tixian_mima).setOnClickListener(this);
        findViewById(R.id.zhanghu_phone).setOnClickListener(this);
        findViewById(R.id.zhanghu_shouhuo).setOnClickListener(this);
        nicheng_xiugai = (TextView) findViewById(R.id.nicheng_xiugai);
        binded_phone_info = (TextView) findViewById(R.id.binded_phone_info);
    }

    @Override
    protected void userCall() {

    }

    @Override
    protected void initData() {
        // getPreference returns an empty string for a key never written, so a user whose details
        // were never cached sees blank fields.
        nicheng_xiugai.setText(PreferenceUtil.getPreference(mContext, "_NickName"));
        binded_phone_info.setText(PreferenceUtil.getPreference(mContext, "_PHONE"));
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.zhanghu_nicheng:
                startActivity(new Intent(this, ModifyNickNameActivity.class));
                break;
            case R.id.zhanghu_mima:
                startActivity(new Intent(this, ChangepasswordActivity.class));
                break;
            case R.id.tixian_mima:
                startActivity(new Intent(this, SheZmiMaActivity.class));
                break;
            case R.id.zhanghu_phone:
                startActivity(new Intent(this, BindingPhoneActivity.class));
                break;
            case R.id.zhanghu_shouhuo:
                startActivity(new Intent(this, ShopAddressActivity.class));
                break;
        }
    }
}
