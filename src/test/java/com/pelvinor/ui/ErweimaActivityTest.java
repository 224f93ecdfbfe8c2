/*
 * Opens the QR code screen for a signed-in user, waits until the image view has a drawable from
 * the reply, and checks that the back arrow finishes the activity.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.android.xiantao.Host;
import com.android.xiantao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErweimaActivityTest {

    @Test
    public void showsTheReturnedQrCodeAndGoesBack() throws Exception {
        Host.signIn("13800000000", "123456");
        ErweimaActivity activity = Robolectric.buildActivity(ErweimaActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.erweima_image);
        assertTrue(Host.idleUntil(() -> image.getDrawable() != null));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
