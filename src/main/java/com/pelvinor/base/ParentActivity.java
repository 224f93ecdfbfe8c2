/*
 * Non-abstract base activity whose onCreate sets the theme and registers the activity with
 * MyApplication. It also hands the activity to UiUtil and UICore, reads the bundle, and optionally
 * creates a SharePopMenu. It offers two share paths. showSharePopMenu forwards data to
 * SharePopMenu. showSharePop parses two ids out of a URL, starts a background fetch that rewrites
 * the static url and shareUrl fields, and shows a bottom popup whose buttons pass those statics to
 * ShareManager. Cancelling the progress dialog cancels UICore's current command task through
 * onCancelled.
 */
package com.pelvinor.base;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.cuncaoxin.event.BasicUIEvent;
import com.android.cuncaoxin.event.CommandTaskEvent;
import com.android.cuncaoxin.handler.UICore;
import com.android.luofang.share.SharePopMenu;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.manager.ShareManager;
import com.pelvinor.util.HttpUtil;
import com.pelvinor.util.UiUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ProgressDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentActivity extends FragmentActivity implements OnClickListener, BasicUIEvent, ISimpleDialogCancelListener {
    /**
     * context is the activity itself and mContext the application context; UiUtil and UICore
     * receive the activity.
     */
    protected Context context = null;
    protected Context mContext;
    public DialogFragment dialog;
    private static final int REQUEST_PROGRESS = 1;
    RequestQueue mQueue;
    /**
     * Static, so every instance shares it; showSharePop and the thread in loadShareData overwrite
     * it.
     */
    public static String url = "http://h.shareapp.example/Index/appdown/jid/1.html";
    /**
     * Stays empty until a fetch returns data that contains "http".
     */
    public static String shareUrl = "";

    SharePopMenu mSharePop=null;

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    PopupWindow popupWindow_top_shake = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before any subclass sets its content view, which keeps the theme in
        // effect for that layout.
        setTheme(R.style.DefaultLightTheme);
        MyApplication.getInstance().addActivity(this);
        getWindow().setBackgroundDrawable(null);
        context = this;

        mContext = getApplicationContext();
        UiUtil.initialize(context);

        // 读取传递过来的参数
        onReadBundle(savedInstanceState);

        // Each new instance replaces UICore's context, so UICore holds the most recently created
        // activity.
        UICore.getInstance().setContext(context);

       if(isNeedShare()){
           mSharePop=new SharePopMenu(this);
       }

    }

    /**
     * 读取传递过来的参数
     */
    protected void onReadBundle(Bundle savedInstanceState) {

    }

    private RequestQueue mRequestQueue = null;

    protected final RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            Context context = getApplicationContext();
            if (context != null) {
                mRequestQueue = Volley.newRequestQueue(context);
            }
        }
        return mRequestQueue;
    }

    /**
     * exit delegates here as well, so overriding this changes both the back action and exit.
     */
    protected boolean onBackClick() {
        finish();
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UICore.getInstance().cancelInBackground();

    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onUserLeaveHint() {

    }

    @Override
    public void execute(int mes, Object dat) {

    }

    /**
     * The show logic matches BaseActivity.showLoadingDialog. The dialog is cancelable but not on
     * an outside touch, so a back press is what reaches onCancelled with REQUEST_PROGRESS.
     */
    public void loading(String meg) {
        ProgressDialogFragment.ProgressDialogBuilder builder =
                ProgressDialogFragment.createBuilder(getApplicationContext(), getSupportFragmentManager());
        builder.setMessage(meg);
        builder.setRequestCode(REQUEST_PROGRESS);
        builder.setCancelable(true);
        builder.setCancelableOnTouchOutside(false);
        if (dialog == null) {
            dialog = builder.show();
        } else {
            if (!dialog.isVisible()) {
                dialog = builder.show();
            }

        }
    }

    public void destroyDialog() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View v) {

    }

    public void exit() {
        onBackClick();

    }

    @Override
    public void onCancelled(int requestCode) {
        // Only the progress dialog's request code is handled. An already cancelled task, or a
        // missing one, is left alone.
        switch (requestCode) {
            case REQUEST_PROGRESS: {
                CommandTaskEvent task = UICore.getCommandTaskEvent();
                if (task != null && !task.isCancelled()) {
                    task.cancel(true);
                }
                break;
            }
        }
    }

    protected void initData() {

    }

    protected void initUI() {

    }

    /**
     * The ids are cut by position. For "a/jid/7/av_id/9.html", indexOf("jid") is 2, and adding 4
     * gives 6, which skips "jid/". The next "/" is at 7, which gives jid "7". indexOf("av_id") is
     * 8, and adding 6 gives 14. lastIndexOf(".") is 15, which gives av_id "9". The input must
     * contain these markers in this order; otherwise substring may throw or cut the wrong text.
     */
    protected void showSharePop(View v, String shareContent) {
        // Until the background fetch finishes, the share buttons send this raw input as url.
        url = shareContent;

        int endIndex = shareContent.indexOf("jid");
        int startIndex = endIndex + 4;
        endIndex = shareContent.indexOf("/", startIndex);
        String jid = shareContent.substring(startIndex, endIndex);

        startIndex = shareContent.indexOf("av_id") + 6;
        endIndex = shareContent.lastIndexOf(".");
        String av_id = shareContent.substring(startIndex, endIndex);
        // The value is the current time in milliseconds plus 150, sent as the expiretime path
        // segment.
        String expiretime = Long.toString(System.currentTimeMillis() + 150);

        loadShareData(av_id, jid, expiretime);

        // Any popup already showing is closed before a new one is built, so only one is tracked in
        // popupWindow_top_shake.
        dismissSharePop();
        final int screenHeight = UiUtil.getScreenHeight();
        final Rect displayFrame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
        View popupWindow_view_top_shake = LayoutInflater.from(this).inflate(R.layout.popup_share, null);
        popupWindow_view_top_shake.getBackground().setAlpha(400);
        // The touch handler consumes every touch and dismisses only when a touch lands above the
        // bottom panel. For example, if screenHeight is 1920, dip2px(300) is 900 and
        // displayFrame.top is 60, a touch with y below 960 closes the popup.
        popupWindow_view_top_shake.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int panelHeight = UiUtil.dip2px(300);
                if (event.getY() < (screenHeight - panelHeight) - displayFrame.top) {
                    popupWindow_top_shake.dismiss();
                }
                return true;
            }
        });
        // The popup's height runs from the top of the visible frame to the bottom of the screen,
        // so its dimmed area covers everything above the panel.
        popupWindow_top_shake = new PopupWindow(popupWindow_view_top_shake, LayoutParams.MATCH_PARENT, screenHeight
                - displayFrame.top);
        // 设置动画
        popupWindow_top_shake.setAnimationStyle(R.style.AnimationFade_bottom);
        popupWindow_top_shake.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);

        popupWindow_top_shake.setBackgroundDrawable(dw);
        popupWindow_top_shake.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        LinearLayout pyq = (LinearLayout) popupWindow_view_top_shake.findViewById(R.id.pyq);
        LinearLayout weixin = (LinearLayout) popupWindow_view_top_shake.findViewById(R.id.weixin);
        LinearLayout qq = (LinearLayout) popupWindow_view_top_shake.findViewById(R.id.qq);
        LinearLayout qq_space = (LinearLayout) popupWindow_view_top_shake.findViewById(R.id.qq_space);
        LinearLayout sina = (LinearLayout) popupWindow_view_top_shake.findViewById(R.id.sina);
        Button shareCancel = (Button) popupWindow_view_top_shake.findViewById(R.id.shareCancel);
        // Each handler reads the static url and shareUrl at click time, so the values depend on
        // whether the background fetch has completed by then.
        pyq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().sharePyq(url, shareUrl);
            }
        });
        weixin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().shareWeixin(url, shareUrl);
            }
        });
        qq.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().shareToQQ(url, shareUrl);
            }
        });
        qq_space.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().shareToQzone(url, shareUrl);
            }
        });
        sina.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareManager.getInstance().shareWeibo(url, shareUrl);
            }
        });
        shareCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_top_shake.dismiss();
            }
        });

    }

    private void loadShareData(String avId, String jid, String expiretime) {
        final String shareApiUrl = "http://h.shareapp.example/Api/activeShare/jid/" + jid + "/av_id/" + avId + "/expiretime/"
                + expiretime;
        // The request runs on a new thread, so showSharePop returns and shows the popup without
        // waiting; the results land in the static fields whenever the thread finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpUtil.doGet(shareApiUrl);

                try {
                    JSONObject json = new JSONObject(result);
                    url = json.getString("data");
                    // shareUrl takes everything from the first "http" in data. With no match,
                    // url already holds data and shareUrl keeps its previous value; on a JSON
                    // error, both keep their previous values.
                    int start = url.indexOf("http");
                    if (start != -1) {
                        shareUrl = url.substring(start);
                    }
                } catch (JSONException e) {
                }
            }
        }).start();
    }

    /**
     * The field is cleared only when the popup is showing. A popup that is already hidden stays
     * referenced until the next showSharePop replaces it.
     */
    protected void dismissSharePop() {
        if (popupWindow_top_shake != null && popupWindow_top_shake.isShowing()) {
            popupWindow_top_shake.dismiss();
            popupWindow_top_shake = null;
        }
    }

    protected boolean isShowingSharePop() {
        return popupWindow_top_shake != null && popupWindow_top_shake.isShowing();
    }

    /**
     * These empty methods are hooks that subclasses override as needed.
     */
    protected void positiveButton() {

    }

    protected void negativeButton() {

    }

    protected void userCall() {

    }

    public void onHiddenChanged(boolean hidden) {

    }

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
