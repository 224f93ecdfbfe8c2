/*
 * Exercises the scan history screen under Robolectric. One test gives ScanHistoryAdapter rows of
 * chosen ages and reads each row's time label. The other records a scan with the stub backend
 * through Host and waits for the list. It then checks the clear button's confirm dialog, both
 * refused and accepted, and taps a row to open its merchant. That test relies on static state:
 * Constant.mUToken, set by Host.register, and ShareKey.J_ID. It also relies on Host.idleUntil to
 * run the main looper while replies arrive.
 */
package com.android.pelvinor.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.application.MyApplication;
import com.pelvinor.constant.Constant;
import com.pelvinor.constant.ShareKey;
import com.pelvinor.ui.HomeActivity;
import com.pelvinor.ui.MipcaActivityCapture;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanHistoryActivityTest {

    /**
     * The scanned link. Rows show it after the "二维码网址:" prefix, and its jid segment 53 matches the
     * sid that addScan posts.
     */
    private static final String LINK = "http://h.shop.example/Index/index/uid/7/jid/53.html";

    @Test
    public void ageLabelsTurnAtAMinuteAnHourAndADay() {
        ScanHistoryActivity activity = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        // set_time holds epoch seconds as a string, so now is in seconds too.
        long now = System.currentTimeMillis() / 1000;
        // Each pair sits a second or two either side of 60, 3600 and 86400 seconds. Minutes and
        // hours count upward: 61 s gives 2 minutes, 3598 s gives 60 minutes and 3601 s gives 2
        // hours.
        long[] ages = {58, 61, 3598, 3601, 86398, 86401};
        List<ScanHistorModel.History> rows = new ArrayList<ScanHistorModel.History>();
        for (long age : ages) {
            ScanHistorModel.History row = new ScanHistorModel.History();
            row.set_time = String.valueOf(now - age);
            rows.add(row);
        }
        // The adapter is built directly, so no backend is needed. getView with a null convertView
        // inflates a new row each time.
        ScanHistoryAdapter adapter = new ScanHistoryAdapter(rows, activity);
        String[] labels = new String[ages.length];
        for (int i = 0; i < ages.length; i++) {
            labels[i] = ((TextView) adapter.getView(i, null, null).findViewById(R.id.time)).getText().toString();
        }
        // Past a day the label is the yyyy/MM/dd date of set_time in the default zone, so the
        // expected date is built from the same instant.
        String date = new SimpleDateFormat("yyyy/MM/dd").format(new Date((now - 86401) * 1000));
        assertArrayEquals(new String[] {"刚刚", "2分钟前", "60分钟前", "2小时前", "24小时前", date}, labels);
    }

    @Test
    public void clearAsksFirstAndARowOpensItsMerchant() throws Exception {
        // Registering also signs in, leaving Constant.mUToken set for the backend calls below.
        Host.register("13712000002", "123456");
        HomeActivity home = Host.startHome();
        addScan();
        ScanHistoryActivity history = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        ListView list = history.findViewById(R.id.histroy_listview);
        // The adapter appears only after the history reply, so the main looper is run until it is
        // set.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("城市生活馆", ((TextView) row.findViewById(R.id.store_name)).getText().toString());
        assertEquals("二维码网址:" + LINK, ((TextView) row.findViewById(R.id.url)).getText().toString());

        history.findViewById(R.id.delete).performClick();
        // The later confirm clicks go through this same dialog object after each new tap on
        // delete.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.cancle).performClick();
        // Cancel closes the dialog and sends no delete, so the one row stays.
        assertFalse(dialog.isShowing());
        assertEquals(1, list.getAdapter().getCount());
        // A delete the server refuses (status 0, the utoken is no longer valid) keeps the rows.
        String utoken = Constant.mUToken;
        Constant.mUToken = "expired";
        AtomicBoolean refused = new AtomicBoolean();
        // The listener sets refused once a ScanHisDel request finishes. compareAndSet keeps the
        // flag true after that.
        MyApplication.getRequestQueue().addRequestFinishedListener(request -> refused.compareAndSet(false, request.getUrl().endsWith("/ScanHisDel")));
        history.findViewById(R.id.delete).performClick();
        dialog.findViewById(R.id.comfirm).performClick();
        assertTrue(Host.idleUntil(refused::get));
        assertEquals(1, list.getAdapter().getCount());
        // The valid token is restored so the next delete is accepted.
        Constant.mUToken = utoken;
        history.findViewById(R.id.delete).performClick();
        dialog.findViewById(R.id.comfirm).performClick();
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 0));
        // The backend's own list must be empty too, not just the adapter.
        assertEquals(0, Host.post("http://h.mall.example/Api/ScanHisList", "uid=" + Constant.mUToken).getJSONArray("data").length());

        addScan();
        // Starting the capture screen lets the test check that a row tap finishes it as well.
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        ScanHistoryActivity again = Robolectric.buildActivity(ScanHistoryActivity.class).setup().get();
        ListView rows = again.findViewById(R.id.histroy_listview);
        assertTrue(Host.idleUntil(() -> rows.getAdapter() != null));
        // J_ID is preset to 1, so reading 53 afterwards shows the tap switched the merchant.
        ShareKey.J_ID = "1";
        rows.getAdapter().getView(0, null, rows).performClick();
        // The looper is run so the work the tap posted reaches the home tab's WebView.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("53", ShareKey.J_ID);
        assertEquals("http://h.portal.example/Index/index/jid/53.html", shadowOf((WebView) home.findViewById(R.id.wv)).getLastLoadedUrl());
        assertTrue(again.isFinishing());
        assertTrue(capture.isFinishing());
    }

    /** Records a scan of merchant 53 for the signed-in user, as MainActivity.refresh does. */
    private static void addScan() throws Exception {
        // The reply is not read; the later list requests show the effect.
        Host.post("http://h.mall.example/Api/ScanAdd", "uid=" + Constant.mUToken + "&sid=53&url=" + LINK);
    }
}
