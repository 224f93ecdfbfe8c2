/*
 * Tests GuideActivity: three pages with one dot each, dots visible and jump hidden until the last
 * page, where the two swap and jump starts LoginActivity.
 */
package com.android.pelvinor.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.xiantao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void threePagesWithDotsAndTheLastShowsJumpToLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        ZPagerDots dots = (ZPagerDots) guide.findViewById(R.id.dots);
        View jump = guide.findViewById(R.id.jump);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(View.GONE, jump.getVisibility());

        // Selecting the last page swaps the visibilities at once, with no idling in between.
        pager.setCurrentItem(2);
        assertEquals(View.GONE, dots.getVisibility());
        assertEquals(View.VISIBLE, jump.getVisibility());
        jump.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }
}
