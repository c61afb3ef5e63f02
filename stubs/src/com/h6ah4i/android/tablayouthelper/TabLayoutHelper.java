/*
 * Stand-in for TabLayoutHelper (com.h6ah4i.android.tablayouthelper:tablayouthelper): the served 0.8.0 calls
 * TabLayout.addOnTabSelectedListener(OnTabSelectedListener), which design 28 no longer has (it takes a
 * BaseOnTabSelectedListener), so it fails at run time. Called members only: the constructor, which ties the
 * tabs to the pager, and setAutoAdjustTabModeEnabled (fixed tabs while they fit, scrollable otherwise).
 */
package com.h6ah4i.android.tablayouthelper;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class TabLayoutHelper {

    private final TabLayout tabLayout;
    private boolean autoAdjustTabMode;

    public TabLayoutHelper(TabLayout tabLayout, ViewPager viewPager) {
        this.tabLayout = tabLayout;
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                adjustTabMode();
            }
        });
    }

    public void setAutoAdjustTabModeEnabled(boolean enabled) {
        autoAdjustTabMode = enabled;
        adjustTabMode();
    }

    public boolean isAutoAdjustTabModeEnabled() {
        return autoAdjustTabMode;
    }

    private void adjustTabMode() {
        if (!autoAdjustTabMode || tabLayout.getWidth() == 0 || tabLayout.getChildCount() == 0) {
            return;
        }
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        int needed = 0;
        for (int i = 0; i < strip.getChildCount(); i++) {
            needed = Math.max(needed, strip.getChildAt(i).getMeasuredWidth());
        }
        int mode = needed * strip.getChildCount() <= tabLayout.getWidth()
                ? TabLayout.MODE_FIXED : TabLayout.MODE_SCROLLABLE;
        if (tabLayout.getTabMode() != mode) {
            tabLayout.setTabMode(mode);
        }
    }
}
