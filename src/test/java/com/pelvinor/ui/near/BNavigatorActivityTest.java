/*
 * Checks that the navigation screen displays the route it is given. The start and end strings go
 * in as intent extras, and the first child of the content view must be a TextView that lists each
 * one as a "key: value" line.
 */
package com.pelvinor.ui.near;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BNavigatorActivityTest {

    @Test
    public void showsTheRouteBundleItIsGiven() {
        Bundle configParams = new Bundle();
        // The screen treats the coordinates as plain strings. Each must appear followed by a
        // newline, so every key gets its own line.
        configParams.putString("start", "116.3975,39.9087");
        configParams.putString("end", "116.4108,39.9149");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BNavigatorActivity.class);
        intent.putExtras(configParams);
        BNavigatorActivity activity = Robolectric.buildActivity(BNavigatorActivity.class, intent).setup().get();
        // android.R.id.content holds whatever was passed to setContentView, so child 0 is the
        // screen's own root view.
        ViewGroup content = activity.findViewById(android.R.id.content);
        String route = ((TextView) content.getChildAt(0)).getText().toString();
        assertTrue(route.contains("start: 116.3975,39.9087\n"));
        assertTrue(route.contains("end: 116.4108,39.9149\n"));
    }
}
