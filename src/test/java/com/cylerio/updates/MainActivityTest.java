/*
 * Checks MainActivity's tab bar: the tab layout and the pager both hold five pages, and selecting
 * a tab moves the pager to it, puts its label in place of its icon, and gives the tab left its
 * icon back without a label.
 */
package com.cylerio.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void selectingATabSwapsItsIconForItsLabelAndTheTabLeftGetsItsIconBack() {
        // Started because MainActivity's tabs fetch their feeds as soon as it is built.
        FeedServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.container);

        assertEquals(5, tabs.getTabCount());
        assertEquals(5, pager.getAdapter().getCount());
        assertNotNull(tabs.getTabAt(0).getIcon());

        tabs.getTabAt(2).select();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Top Videos", tabs.getTabAt(2).getText());
        assertNull(tabs.getTabAt(2).getIcon());

        tabs.getTabAt(1).select();
        assertNull(tabs.getTabAt(2).getText());
        assertNotNull(tabs.getTabAt(2).getIcon());
        assertNotNull(tabs.getTabAt(1).getIcon());
        assertNull(tabs.getTabAt(1).getText());
    }
}
