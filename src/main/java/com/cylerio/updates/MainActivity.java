/*
 * Hosts five fragments in a ViewPager with a TabLayout. Two listeners keep the pager and the tabs
 * in step. A third listener swaps each tab's look: an icon when unselected and a text label when
 * selected, except the home tab, which switches between two icons.
 */
package com.cylerio.updates;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class MainActivity extends ToolbarActivity {
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setHomeButtonEnabled(false);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        // With five pages, a limit of 5 keeps every page's fragment alive once created instead of
        // rebuilding it when it scrolls out of range.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = findViewById(R.id.tabs);
        // The first listener moves the tab indicator when the pager is swiped; the second moves
        // the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Icons
        tabLayout.getTabAt(0).setIcon(R.drawable.live_feed_icon_white);
        // In onTabUnselected, positions 0, 2, 3 and 4 get their icon back and their text cleared.
        // Position 1 only changes its icon and keeps any text.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabItem = tab.getPosition();
                switch (tabItem) {
                    case 0:
                        tab.setIcon(R.drawable.live_feed_icon);
                        tab.setText(null);
                        break;
                    case 1:
                        tab.setIcon(R.drawable.home_icon);
                        break;
                    case 2:
                        tab.setIcon(R.drawable.trending_icon);
                        tab.setText(null);
                        break;
                    case 3:
                        tab.setIcon(R.drawable.category_icon);
                        tab.setText(null);
                        break;
                    case 4:
                        tab.setIcon(R.drawable.world_wide_icon);
                        tab.setText(null);
                        break;
                }
            }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Positions 0, 2, 3 and 4 drop their icon and show a label; position 1 switches to
                // its active icon.
                int tabItem = tab.getPosition();
                switch (tabItem) {
                    case 0:
                        tab.setIcon(null);
                        tab.setText("Live");
                        break;
                    case 1:
                    tab.setIcon(R.drawable.home_icon_active);
                        break;
                case 2:
                        tab.setIcon(null);
                        tab.setText("Top Videos");
                        break;
                    case 3:
                        tab.setIcon(null);
                        tab.setText("Category");
                        break;
                    case 4:
                        tab.setIcon(null);
                        tab.setText("WorldWide");
                        break;
                }
            }
        });
    }
    /**
     * getItem maps positions 0 to 4 to the five fragment types; getCount must stay equal to the
     * number of cases, since any other position returns null.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
    }
        @Override
        public int getCount() {
            return 5;
        }
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new LiveFragment();
                case 1:
                    return new HomeFragment();
                case 2:
                    return new TopFeedFragment();
                case 3:
                    return new CategoryFeedFragment();
                case 4:
                    return new SeriesFeedFragment();
            }
            return null;
        }
}
}
