/*
 * Abstract base activity that runs a fixed startup sequence for subclasses and blocks that startup
 * when the device is offline. onCreate calls the hooks initBeforeView, onReadBundle and layoutId
 * in that order, then builds a network dialog whose confirm button opens the Wi-Fi settings
 * screen. With a network, it registers the activity with ZActivityManager and runs initUI,
 * userCall and initData. onResume checks connectivity again on every resume. A Volley queue and a
 * loading dialog are created only on demand and released by onDestroy and destroyDialog.
 */
package com.pelvinor.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.android.luofang.share.SharePopMenu;
import com.android.pelvinor.view.NetWorkDialog;
import com.android.pelvinor.view.ZActivityManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelvinor.util.MainUtils;

import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {


    protected Context mContext;

    private RequestQueue mRequestQueue = null;
    private DialogFragment mDialog = null;
    private static final int REQUEST_PROGRESS = 1;

    SharePopMenu mSharePop = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBeforeView();
        mContext = getApplicationContext();
        // mContext is the application context, so it is already set when onReadBundle runs but is
        // not the activity itself.
        onReadBundle(savedInstanceState);
        setContentView(layoutId());

        netWorkDialog = new NetWorkDialog(this);

        netWorkDialog.setComfirmOnClickListener(new NetWorkDialog.ComfirmOnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });

      // When offline, the three init hooks and the share menu are skipped for this instance;
      // onResume only shows or hides the dialog and never runs them later.
      if (!MainUtils.isNetworkAvailable()) {
            netWorkDialog.showDialog();
        } else {
            ZActivityManager.getInstance().addActivity(this);
            initUI();
            userCall();
            initData();
            if(isNeedShare()){
                mSharePop=new SharePopMenu(this);
            }
        }
    }

    @Override
    protected void onResume() {
        // This runs on every resume, including the return from Wi-Fi settings, so the dialog
        // follows the current connection state.
        if (!MainUtils.isNetworkAvailable()) {
            netWorkDialog.showDialog();
        } else {
            netWorkDialog.dismiss();
        }
        super.onResume();
    }

    protected void initBeforeView() {
    }

    @Override
    protected void onDestroy() {
        ZActivityManager.getInstance().removeActivity(this);
        // The queue exists only if getRequestQueue was called at least once.
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onDestroy();

    }

    protected void onReadBundle(Bundle savedInstanceState) {

    }

    protected abstract void initData();

    protected abstract void initUI();

    protected abstract int layoutId();

    protected abstract void userCall();

    /**
     * The queue is created lazily, once per activity, and stopped when the activity is destroyed.
     * It stays null if no application context is available.
     */
    protected final RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Context context = getApplicationContext();
            if (context != null) {
                mRequestQueue = Volley.newRequestQueue(context);
            }
        }
        return mRequestQueue;
    }

    protected void showLoadingDialog(String message) {
        ProgressDialogFragment.ProgressDialogBuilder builder = ProgressDialogFragment.createBuilder(
                getApplicationContext(), getSupportFragmentManager());
        builder.setMessage(message);
        builder.setRequestCode(REQUEST_PROGRESS);
        builder.setCancelable(true);
        builder.setCancelableOnTouchOutside(false);
        // A new dialog is built only when none is tracked or the tracked one is not visible, so
        // repeated calls while one is showing neither stack dialogs nor change the visible
        // message.
        if (mDialog == null) {
            mDialog = builder.show();
        } else {
            if (!mDialog.isVisible()) {
                mDialog = builder.show();
            }
        }
    }

    protected void showLoading() {
        String msg = "正在加载...";
        showLoadingDialog(msg);
    }

    /**
     * Exceptions from dismiss are swallowed, and mDialog keeps its reference, so a later
     * showLoadingDialog sees it as not visible and shows a fresh one.
     */
    protected void destroyDialog() {
        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }

    NetWorkDialog netWorkDialog;

    /**
     * Subclasses return true to make onCreate create mSharePop; otherwise showSharePopMenu does
     * nothing.
     */
    protected boolean isNeedShare(){
        return false;
    }


    protected void showSharePopMenu(String text,String url,String img,String description){
        if(mSharePop!=null){
            mSharePop.setShareData(text, url, img, description);
            mSharePop.show();
        }
    }

}
