/*
 * Exercises the new-address form. Saving reports, by toast, the first empty or invalid field in
 * form order. The area picker popup's province and city wheels decide the area text that its
 * confirm button writes back.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.xiantao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressFormTest {

    private static View openPicker(NewAddressActivity form) {
        form.findViewById(R.id.selectArea).performClick();
        // The picker is a popup window, so its views are found through the application's latest
        // popup rather than through the activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Drags the wheel far up, which brings its last item to the middle. */
    private static void dragToLast(View wheel) {
        long t = SystemClock.uptimeMillis();
        // All three events share the time t and x 10, so only y differs, going from 0 to -10000.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -10000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -10000, 0));
    }

    private static String saveToast(NewAddressActivity form) {
        form.findViewById(R.id.right).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveToastsTheFirstMissingField() {
        NewAddressActivity form = Robolectric.setupActivity(NewAddressActivity.class);
        assertEquals("用户姓名不能为空", saveToast(form));
        ((EditText) form.findViewById(R.id.userName)).setText("张三");
        assertEquals("用户电话不能为空", saveToast(form));
        ((EditText) form.findViewById(R.id.userPhone)).setText("1371300000");
        // A ten-digit phone number is rejected as malformed, while the eleven-digit one set below
        // passes.
        assertEquals("请输入正确的手机号", saveToast(form));
        ((EditText) form.findViewById(R.id.userPhone)).setText("13713000000");
        assertEquals("省市区不能为空", saveToast(form));
        // Confirming the picker without touching it still fills the area, so the next toast moves
        // on to the detail address.
        openPicker(form).findViewById(R.id.confirm).performClick();
        assertEquals("详细地址不能为空", saveToast(form));
        ((EditText) form.findViewById(R.id.detailAddress)).setText("长安街1号");
        assertEquals("邮政编码不能为空", saveToast(form));
    }

    @Test
    public void pickingAProvinceListsItsCitiesAndACityItsDistricts() {
        NewAddressActivity form = Robolectric.setupActivity(NewAddressActivity.class);
        View picker = openPicker(form);
        dragToLast(picker.findViewById(R.id.id_province));
        // The province is dragged first, so the city wheel already holds that province's cities
        // when it is dragged.
        dragToLast(picker.findViewById(R.id.id_city));
        picker.findViewById(R.id.confirm).performClick();
        assertEquals("广东省深圳市罗湖区", ((TextView) form.findViewById(R.id.areaText)).getText().toString());
    }
}
