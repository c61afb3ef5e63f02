/*
 * Stand-in for TabLayoutHelper (com.h6ah4i.android.tablayouthelper:tablayouthelper 0.8.0): the served
 * library was built against design 25 and calls TabLayout.addOnTabSelectedListener(OnTabSelectedListener),
 * which design 28 no longer has (NoSuchMethodError on every screen with tabs). It links the TabLayout to
 * the ViewPager (tabs from the adapter's page titles, kept in step both ways) and, with auto-adjust on,
 * makes the tabs scrollable when they do not fit the layout's width, fixed otherwise.
 */
package com.h6ah4i.android.tablayouthelper;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class TabLayoutHelper {

    private final TabLayout tabLayout;
    private final ViewPager viewPager;
    private boolean autoAdjustTabMode;

    public TabLayoutHelper(TabLayout tabLayout, ViewPager viewPager) {
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> adjustTabMode());
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public boolean isAutoAdjustTabModeEnabled() {
        return autoAdjustTabMode;
    }

    public void setAutoAdjustTabModeEnabled(boolean enabled) {
        autoAdjustTabMode = enabled;
        adjustTabMode();
    }

    public void release() {
        tabLayout.setupWithViewPager(null);
    }

    private void adjustTabMode() {
        if (!autoAdjustTabMode || tabLayout.getWidth() == 0 || tabLayout.getChildCount() == 0) {
            return;
        }
        View strip = tabLayout.getChildAt(0);
        int needed = 0;
        if (strip instanceof ViewGroup) {
            ViewGroup tabs = (ViewGroup) strip;
            for (int i = 0; i < tabs.getChildCount(); i++) {
                View tab = tabs.getChildAt(i);
                tab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                needed += tab.getMeasuredWidth();
            }
        }
        int mode = needed > tabLayout.getWidth() ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED;
        if (tabLayout.getTabMode() != mode) {
            tabLayout.post(() -> tabLayout.setTabMode(mode));
        }
    }
}
