/*
 * Checks that the back arrow on the receiving-address screen finishes the activity. setupActivity
 * runs the create, start and resume steps before the click.
 */
package com.pelvinor.ui.my;

import static org.junit.Assert.assertTrue;

import com.android.xiantao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReceivingAddressActivityTest {

    @Test
    public void backClosesIt() {
        ReceivingAddressActivity activity = Robolectric.setupActivity(ReceivingAddressActivity.class);
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
