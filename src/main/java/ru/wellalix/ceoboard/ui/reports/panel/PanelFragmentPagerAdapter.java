/*
 * Supplies the two tabs of a report's deal panel. Each page is a new deal-list fragment carrying
 * the report id and a mode value: 1 for the first tab and 2 for every other position. As the pager
 * changes its primary page, setPrimaryItem records the shown fragment and passes it to the
 * listener given at construction, so the owner always knows which list is on screen.
 */
package ru.wellalix.ceoboard.ui.reports.panel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.PanelDealListFragment;

public class PanelFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The fragment last passed to setPrimaryItem. It is null until the pager first sets a primary
     * item.
     */
    private PanelDealListFragment mCurrentFragment;
    private String mRepId;
    private OnPageSelectedListener mPageSelectedListener;

    public PanelFragmentPagerAdapter(FragmentManager fm, String repId, OnPageSelectedListener listener) {
        super(fm);
        mRepId = repId;
        mPageSelectedListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it has no fragment for the position yet, so
        // the arguments are attached once, before the fragment is added.
        PanelDealListFragment fragment = new PanelDealListFragment();
        Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString("Report Id", mRepId);
        // mode 1: all deals, mode 2: inactive deals
        if (position == 0) {
            fragmentArguments.putInt("!@#$ MODE", 1);
        } else {
            fragmentArguments.putInt("!@#$ MODE", 2);
        }
        fragment.setArguments(fragmentArguments);
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, so getItem and getPageTitle treat every position other than 0 as the
        // second tab.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0)
            return MyApp.getApp().getString(R.string.panel_main_page_title_all);
        return MyApp.getApp().getString(R.string.panel_main_page_title_inactivity);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Identity comparison makes the listener fire only when the primary page actually changes,
        // not on each repeated call the pager makes for the same page.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((PanelDealListFragment) object);
            mPageSelectedListener.onPageSelected(mCurrentFragment);
        }
        super.setPrimaryItem(container, position, object);
    }

    public PanelDealListFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    public interface OnPageSelectedListener {
        void onPageSelected(PanelDealListFragment currentFragment);
    }
}
