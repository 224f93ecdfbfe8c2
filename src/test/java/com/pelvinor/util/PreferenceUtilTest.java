/*
 * Checks PreferenceUtil's defaults and a round trip. A missing string key reads as an empty
 * string, the getters with a default argument return that default, and a value put under a key is
 * read back.
 */
package com.pelvinor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilTest {

    @Test
    public void missingKeysGiveEmptyOrTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric starts each test with empty preferences, so these keys are absent.
        assertEquals("", PreferenceUtil.getPreference(context, "_u_id"));
        assertEquals("1", PreferenceUtil.getPreference(context, "jid", "1"));
        assertTrue(PreferenceUtil.getPreferenceBoolean(context, "Key_Is_First", true));
        PreferenceUtil.putPreference(context, "_u_id", "7");
        assertEquals("7", PreferenceUtil.getPreference(context, "_u_id"));
    }
}
