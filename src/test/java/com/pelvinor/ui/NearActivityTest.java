/*
 * Tests NearActivity, the map screen: a location fix is pushed into its location client through
 * Host.locate, and after two seconds of main-looper time the Baidu MapView must be centred on that
 * point; the back button then finishes the activity.
 */
package com.pelvinor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.android.xiantao.Host;
import com.android.xiantao.R;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearActivityTest {

    @Test
    public void mapCentresOnTheCurrentLocationAndBackCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NearActivity.class);
        NearActivity activity = Robolectric.buildActivity(NearActivity.class, intent).setup().get();
        Host.locate(activity.mLocClient, 31.2386, 121.4840, "上海市");
        // idleFor advances the looper clock by two seconds, so map updates posted with a delay
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LatLng centre = ((MapView) activity.findViewById(R.id.map_view)).getMap().getMapStatus().target;
        // A tolerance of 1e-9 degrees requires the map centre to match the fix essentially
        // exactly.
        assertEquals(31.2386, centre.latitude, 1e-9);
        assertEquals(121.4840, centre.longitude, 1e-9);

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
