/*
 * Covers the shop-circle tab, CategoryActivity, under Robolectric. open starts the activity, feeds
 * a location fix through Host and waits for the first page of shops. The tests drive the head
 * filters through their popups, pull the list up for the next page and down for a reload, click a
 * row's page, call and map buttons, and press back twice. The private helpers work on the
 * pull-to-refresh list: pull fakes a finger drag, while count, row and names read the inner
 * ListView and leave out its header and footer views.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelvinor.constant.Constant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /** The shop-circle tab as MainActivity's TabHost starts it, located at Tiananmen, Beijing. */
    private CategoryActivity open() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class, new Intent(app, CategoryActivity.class)).setup().get();
        Host.locate(activity.mLocClient, 39.9087, 116.3975, "北京市");
        // Two seconds of main-looper time let the location fix be delivered. The wait below then
        // needs both a non-empty list and at least one log line under the GAO tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(Host.idleUntil(() -> count(activity) > 0 && !ShadowLog.getLogsForTag("GAO").isEmpty()));
        return activity;
    }

    @Test
    public void firstFixShowsTheCityAndLoadsItsShopsTitleOpensMapAndCityPickReloads() throws Exception {
        CategoryActivity activity = open();
        assertEquals("北京市", text(activity, R.id.city_name));
        // The first page holds five shops, and the pull-up test starts from this count.
        assertEquals(5, count(activity));
        assertEquals("鲜果时光天安门店", names(activity).get(0));
        activity.findViewById(R.id.include_rl_right).performClick();
        assertEquals(NearActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.shenghuoquan_dingwei).performClick();
        Intent city = shadowOf(activity).getNextStartedActivity();
        assertEquals(CityActivity.class.getName(), city.getComponent().getClassName());
        assertEquals("北京市", city.getStringExtra("aname"));
        // The city screen's reply is delivered directly, so the city name updates at once. The
        // reload for city code 310100 arrives later, hence the wait for two rows.
        shadowOf(activity).receiveResult(city, Activity.RESULT_OK, new Intent().putExtra("aname", "上海").putExtra("city", "310100"));
        assertEquals("上海", text(activity, R.id.city_name));
        assertTrue(Host.idleUntil(() -> count(activity) == 2));
        assertEquals("鲜果时光南京东路店", names(activity).get(0));
    }

    @Test
    public void eachHeadChoiceSetsItsTextAndReloadsWithItsValue() throws Exception {
        CategoryActivity activity = open();
        // choose opens a head popup and clicks the child at the given index of its container, so
        // index 2 here is the third filter option.
        choose(activity, R.id.head_filter, R.id.filter, 2);
        assertEquals("可停车", text(activity, R.id.head_filter_text));
        assertTrue(Host.idleUntil(() -> count(activity) == 4));
        assertEquals("鲜果时光王府井店", names(activity).get(0));

        choose(activity, R.id.head_sort, R.id.sortContainer, 2);
        assertEquals("最新入驻", text(activity, R.id.head_sort_text));
        assertTrue(Host.idleUntil(() -> names(activity).get(0).equals("星光影城中关村店")));

        activity.findViewById(R.id.head_ms).performClick();
        // This head's popup has two columns. A pick in the left column fills the right one, here
        // with three children, and a pick there sets the head text and reloads the list.
        ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup.findViewById(R.id.left)).getChildAt(2).performClick();
        ViewGroup right = popup.findViewById(R.id.right);
        assertEquals(3, right.getChildCount());
        right.getChildAt(1).performClick();
        assertEquals("KTV", text(activity, R.id.head_ms_text));
        assertTrue(Host.idleUntil(() -> count(activity) == 1));
        assertEquals("欢唱KTV国贸店", names(activity).get(0));

        choose(activity, R.id.head_near, R.id.distanceContainer, 1);
        assertEquals("500米", text(activity, R.id.head_near_text));
        assertTrue(Host.idleUntil(() -> count(activity) == 0));
    }

    @Test
    public void pullUpAppendsTheNextPageOnlyWhenItsReplyParsesAndAFailedPullEndsItsSpinner() throws Exception {
        CategoryActivity activity = open();
        // After the first page, pageNum is 2. Pulling up adds three rows, going from 5 to 8, and
        // moves pageNum to 3. A pull down brings back the five first-page rows and sets pageNum to
        // 2 again.
        pull(activity, false);
        assertTrue(Host.idleUntil(() -> count(activity) == 8));
        assertEquals(3, activity.pageNum);
        pull(activity, true);
        assertTrue(Host.idleUntil(() -> count(activity) == 5));
        assertEquals(2, activity.pageNum);

        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.cateListView);
        // Inside withNetworkDown the requests fail, so the test checks that both a pull up and a
        // pull down end their spinner and dialog without touching the list.
        Host.withNetworkDown(() -> {
            pull(activity, false);
            assertTrue(Host.idleUntil(() -> ShadowLog.getLogsForTag("Yanzi").stream().anyMatch(l -> l.msg.startsWith("error"))));
            // A failed load ends its spinner and loading dialog, the reload by a pull down too.
            assertFalse(view.isRefreshing() || ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请求失败,"));
            pull(activity, true);
            assertTrue(view.isRefreshing());
            assertTrue(Host.idleUntil(() -> !view.isRefreshing() && !ShadowDialog.getLatestDialog().isShowing()));
        });
        // The failed loads left both the page number and the five rows as they were.
        assertEquals(2, activity.pageNum);
        assertEquals(5, count(activity));
    }

    @Test
    public void shopRowOpensItsPageCallsAndNavigates() throws Exception {
        Host.signIn("13800000000", "123456");
        CategoryActivity activity = open();
        View row = row(activity, 0);
        row.findViewById(R.id.url).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMyWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The shop page link carries the signed-in user's token, which is why signIn runs before
        // open.
        assertEquals("http://h.shop.example/Index/shop/sid/1/utoken/" + Constant.mUToken, page.getStringExtra("LINK"));

        row.findViewById(R.id.call_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("010-65000001", ((TextView) dialog.findViewById(R.id.phone_call)).getText().toString());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        row.findViewById(R.id.call_phone).performClick();
        // Cancel only closes the dialog, while ok starts an ACTION_CALL intent for the shop's
        // number.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-65000001", call.getDataString());

        // With no map app installed, the row only shows a toast. Once a package with the expected
        // name is installed, the same click starts an intent aimed at that package, with a marker
        // URI at the coordinates given to Host.locate.
        row.findViewById(R.id.loacation).performClick();
        assertEquals("请先安装百度地图或高德地图", ShadowToast.getTextOfLatestToast());
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        shadowOf(activity.getPackageManager()).installPackage(baiduMap);
        row.findViewById(R.id.loacation).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        assertTrue(map.getDataString().startsWith("bdapp://map/marker?location=39.9087,116.3975"));
    }

    @Test
    public void backTwiceExits() throws Exception {
        CategoryActivity activity = open();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The first back press only shows a toast and leaves the activity running; the second, run
        // inside Host.assertExits, finishes it.
        Host.assertExits(() -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.isFinishing());
    }

    private static void choose(Activity activity, int head, int container, int index) {
        activity.findViewById(head).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) popup.findViewById(container)).getChildAt(index).performClick();
    }

    /** A finger dragging the list down (at its top: reload) or up (at its end: next page). */
    private static void pull(Activity activity, boolean down) {
        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.cateListView);
        // Down drags start 50 pixels below the top and up drags start 50 above the bottom, and
        // each covers 300 pixels. For an 800-pixel list, an up drag runs from 750 to 450 in ten
        // 30-pixel moves.
        float from = down ? 50 : view.getHeight() - 50, to = down ? from + 300 : from - 300;
        // The whole drag is repeated, at most 20 times, until the view reports that it is
        // refreshing.
        for (int k = 0; k < 20 && !view.isRefreshing(); k++) {
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
            for (int i = 1; i <= 10; i++) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 10, 0));
            }
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
        }
    }

    private static int count(Activity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.cateListView)).getRefreshableView();
        // The adapter count includes header and footer views, which are subtracted so that only
        // shop rows are counted.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(Activity activity, int index) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.cateListView)).getRefreshableView();
        // Idling for 100 ms lets the list lay out its rows before its children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Children exist only for visible rows. With one header and nothing scrolled, shop 0 is
        // child 1.
        return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
    }

    private static List<String> names(Activity activity) {
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.cateListView)).getRefreshableView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without the snameo view, such as headers and footers, are skipped, and only
            // laid-out rows are read.
            TextView name = list.getChildAt(i).findViewById(R.id.snameo);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
