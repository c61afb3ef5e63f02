/*
 * Stand-in for TabLayoutHelper (com.h6ah4i.android.tablayouthelper:tablayouthelper). The served 0.8.0 is
 * built against the design library before 28 and calls TabLayout.addOnTabSelectedListener(OnTabSelectedListener),
 * which design 28 no longer has (NoSuchMethodError as soon as a tabbed screen opens).
 * Binds a TabLayout to a ViewPager (tabs from the adapter's page titles, kept in step both ways, as
 * TabLayout.setupWithViewPager does) and, with auto-adjust on, picks MODE_FIXED when all tabs fit the
 * layout's width and MODE_SCROLLABLE otherwise.
 */
package com.h6ah4i.android.tablayouthelper;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

public class TabLayoutHelper {

    private TabLayout tabLayout;
    private boolean autoAdjustTabMode;
    private final View.OnLayoutChangeListener layoutListener =
            (v, l, t, r, b, ol, ot, or, ob) -> adjustTabMode();

    public TabLayoutHelper(TabLayout tabLayout, ViewPager viewPager) {
        this.tabLayout = tabLayout;
        tabLayout.setupWithViewPager(viewPager);
    }

    public void setAutoAdjustTabModeEnabled(boolean enabled) {
        if (autoAdjustTabMode == enabled || tabLayout == null) return;
        autoAdjustTabMode = enabled;
        if (enabled) {
            tabLayout.addOnLayoutChangeListener(layoutListener);
            adjustTabMode();
        } else {
            tabLayout.removeOnLayoutChangeListener(layoutListener);
        }
    }

    private void adjustTabMode() {
        if (tabLayout == null || tabLayout.getWidth() == 0 || tabLayout.getChildCount() == 0) return;
        ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
        int needed = 0;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tab = strip.getChildAt(i);
            tab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            needed += tab.getMeasuredWidth();
        }
        int mode = needed > tabLayout.getWidth() ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED;
        if (tabLayout.getTabMode() != mode) tabLayout.post(() -> {
            if (tabLayout != null) tabLayout.setTabMode(mode);
        });
    }
}
