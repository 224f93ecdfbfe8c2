/*
 * Shows the receiving-address layout. Its only behavior is that the back icon finishes the
 * activity; initData and userCall do nothing.
 */
package com.pelvinor.ui.my;

import android.view.View;
import android.widget.ImageView;

import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;

public class ReceivingAddressActivity extends BaseActivity{
    ImageView iv_back;

    @Override
    protected int layoutId() {
        return R.layout.shouhuodiz;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initUI() {
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected void userCall() {

    }



  @Override
    public void onClick(View v) {
        // Any other clicked view reaches default and is ignored.
        switch (v.getId()) {
              case R.id.iv_back:
                  finish();
                  break;
            default:
                break;
        }
    }

    private void sendVertiCode(String tel) {
    }

    private void goToRegeisterPswdActivity() {
    }

}
