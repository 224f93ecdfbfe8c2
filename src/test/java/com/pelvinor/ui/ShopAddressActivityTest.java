/*
 * Drives the shipping-address screens end to end over HTTP. newUser registers, signs in and seeds
 * a separate user for each test. Each test then opens ShopAddressActivity, takes the intent it
 * starts into NewAddressActivity or EditAddressActivity, fills the form and hands the form's
 * result code back to the list. Assertions read rows freshly built by the list's adapter and wait
 * for changes with Host.idleUntil, since the list only changes after a reload.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.pelvinor.bean.Address;
import com.pelvinor.constant.Constant;
import com.pelvinor.ui.home.SecondLevelPageActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopAddressActivityTest {

    /**
     * Setting doOutput turns the default GET into a POST with form as the UTF-8 body. Reading the
     * whole response makes the request finish before the caller continues, and an HTTP error
     * status surfaces as an IOException from getInputStream.
     */
    private static void post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().readAllBytes();
    }

    /** Registers a user with the given number, signs it in and gives it the named addresses. */
    private static void newUser(String mobile, String... defaultAddresses) throws Exception {
        // The code parameter comes from Host.sendCode for the same number, and the fixed password
        // 123456 is reused for signIn.
        post("http://h.example/Api/mobile_register", "username=" + mobile + "&password=123456&jid=1&code=" + Host.sendCode(mobile));
        Host.signIn(mobile, "123456");
        // Each address is added with defaults=1 under the token that signIn left in
        // Constant.mUToken, so signIn has to run before this loop.
        for (String name : defaultAddresses) {
            post("https://api.example/Api/mobile_user_receiving", "type=add&utoken=" + Constant.mUToken + "&name=" + name
                    + "&phone=" + mobile + "&address=x&maddress=y&zipcode=100000&defaults=1");
        }
    }

    /**
     * Builds a new row view for position from the adapter instead of reading a ListView child, so
     * it needs no layout pass and shows the adapter's current data.
     */
    private static View row(ShopAddressActivity list, int position) {
        ListView rows = list.findViewById(R.id.addressList);
        return rows.getAdapter().getView(position, null, rows);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Goes through Host.idleUntil because the count only changes after the list has reloaded.
     */
    private static boolean listed(ShopAddressActivity list, int count) {
        return Host.idleUntil(() -> ((ListView) list.findViewById(R.id.addressList)).getAdapter().getCount() == count);
    }

    @Test
    public void emptyListSaysSoAndANewAddressIsListedOnResult2() throws Exception {
        newUser("13713000001");
        ShopAddressActivity list = Robolectric.setupActivity(ShopAddressActivity.class);
        View notData = list.findViewById(R.id.notData);
        // A just-registered user has no addresses, so the notData view is expected to appear.
        assertTrue(Host.idleUntil(() -> notData.getVisibility() == View.VISIBLE));

        list.findViewById(R.id.newAddress).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        NewAddressActivity form = Robolectric.buildActivity(NewAddressActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.userName)).setText("张三");
        ((EditText) form.findViewById(R.id.userPhone)).setText("13713000001");
        ((EditText) form.findViewById(R.id.detailAddress)).setText("长安街1号");
        ((EditText) form.findViewById(R.id.areaCode)).setText("100000");
        // Confirming the area popup sets the area that appears before the typed street in the
        // row's detailAddress text asserted below.
        form.findViewById(R.id.selectArea).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.confirm).performClick();
        form.findViewById(R.id.set_default).performClick();
        form.findViewById(R.id.right).performClick();
        assertTrue(Host.idleUntil(form::isFinishing));
        assertEquals(2, shadowOf(form).getResultCode());

        // Passing the started intent lets Robolectric match it to the request code the list used,
        // so the list's onActivityResult sees result 2 for its own request.
        shadowOf(list).receiveResult(intent, 2, null);
        assertTrue(listed(list, 1));
        assertEquals(View.GONE, notData.getVisibility());
        View row = row(list, 0);
        assertEquals("北京市北京市东城区长安街1号", text(row, R.id.detailAddress));
        // The new row shows the same defaut_text the toggle test starts from, and its addressDel
        // view is visible, unlike the single seeded address in the next test.
        assertEquals("设置为默认地址", text(row, R.id.defaut_text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.addressDel).getVisibility());
    }

    @Test
    public void editOpensTheRowsModelAndTheListReloadsOnResult1() throws Exception {
        newUser("13713000002", "A");
        ShopAddressActivity list = Robolectric.setupActivity(ShopAddressActivity.class);
        assertTrue(listed(list, 1));
        View row = row(list, 0);
        assertEquals(View.GONE, row.findViewById(R.id.addressDel).getVisibility());

        row.findViewById(R.id.addressEdit).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // The row's Address travels as the serializable "model" extra.
        assertEquals("A", ((Address) intent.getSerializableExtra("model")).getName());
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
        ((EditText) form.findViewById(R.id.userName)).setText("B");
        form.findViewById(R.id.right).performClick();
        assertTrue(Host.idleUntil(form::isFinishing));
        // Result 1 follows a save from the edit form; the list then has to reload, which the wait
        // for the renamed row checks.
        assertEquals(1, shadowOf(form).getResultCode());

        shadowOf(list).receiveResult(intent, 1, null);
        assertTrue(Host.idleUntil(() -> text(row(list, 0), R.id.name).equals("B")));
    }

    @Test
    public void editOfANonDefaultAddressShowsItsDefaultToggleAndAWrappedAreaPicker() throws Exception {
        newUser("13726000001", "A", "B");
        ShopAddressActivity list = Robolectric.setupActivity(ShopAddressActivity.class);
        assertTrue(listed(list, 2));
        row(list, 0).findViewById(R.id.addressEdit).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        EditAddressActivity form = Robolectric.buildActivity(EditAddressActivity.class, intent).setup().get();
        // Row 0 of two seeded addresses starts with m_sel hidden; one click on set_default swaps
        // m_sel and m_nor.
        assertEquals(View.GONE, form.findViewById(R.id.m_sel).getVisibility());
        form.findViewById(R.id.set_default).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.m_sel).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.m_nor).getVisibility());

        form.findViewById(R.id.selectArea).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The area picker opened from the edit form sizes its height to its content.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, picker.getHeight());
    }

    @Test
    public void rowDefaultToggleAndDeleteReloadTheList() throws Exception {
        newUser("13713000003", "A", "B");
        ShopAddressActivity list = Robolectric.setupActivity(ShopAddressActivity.class);
        assertTrue(listed(list, 2));
        assertEquals("设置为默认地址", text(row(list, 0), R.id.defaut_text));

        row(list, 0).findViewById(R.id.defaut_text).performClick();
        // Clicking the row's defaut_text is expected to change its label after the list reloads.
        assertTrue(Host.idleUntil(() -> text(row(list, 0), R.id.defaut_text).equals("默认地址")));

        row(list, 1).findViewById(R.id.addressDel).performClick();
        assertTrue(listed(list, 1));
        // Deleting row 1 leaves only A, so row 1 held B, and a delete reloads the list as well.
        assertEquals("A", text(row(list, 0), R.id.name));
    }

    @Test
    public void thePagesAddressCallOpensTheListAndLeavingReturnsToThePage() throws Exception {
        newUser("13713000004");
        SecondLevelPageActivity page = Robolectric.buildActivity(SecondLevelPageActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), SecondLevelPageActivity.class)
                .putExtra("Second_Level_Url", "http://h.shop.example/Index/cart.html")).setup().get();
        // The bridge is fetched by name and VersionName is invoked by reflection with the JSON a
        // web page would send. Idling the main looper runs what the call posted before the started
        // intent is read.
        Object js = shadowOf((WebView) page.findViewById(R.id.wv)).getJavascriptInterface("_WebView_JS_Common");
        String order = "http://h.shop.example/Index/order.html";
        js.getClass().getMethod("VersionName", String.class).invoke(js, "{\"type\":\"address\",\"linkurl\":\"" + order + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(page).getNextStartedActivity();
        ShopAddressActivity list = Robolectric.buildActivity(ShopAddressActivity.class, intent).setup().get();

        // shouhu_left starts SecondLevelPageActivity again with the JSON's linkurl as LINK and
        // finishes the list.
        list.findViewById(R.id.shouhu_left).performClick();
        Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(SecondLevelPageActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(order, back.getStringExtra("LINK"));
        assertTrue(list.isFinishing());
    }
}
