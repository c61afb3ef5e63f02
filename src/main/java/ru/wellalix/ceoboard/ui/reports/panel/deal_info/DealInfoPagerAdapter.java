/*
 * Builds the tab pages shown for one deal. getItem creates a new fragment for a position and
 * getPageTitle gives that tab a localized title. getCount fixes the number of pages at two. The
 * deal id given to the constructor goes to the details and problems pages in their argument
 * bundles.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.reports.panel.deal_info.additional.PanelDealAdditionalFragment;
import ru.wellalix.ceoboard.ui.reports.panel.deal_info.details.PanelDealDetailsFragment;
import ru.wellalix.ceoboard.ui.reports.panel.deal_info.issues.PanelDealProblemsFragment;

public class DealInfoPagerAdapter extends FragmentPagerAdapter {
    /**
     * Deal id passed on to the page fragments; it is null if the caller's intent extra or argument
     * was missing.
     */
    private String mDealId;

    public DealInfoPagerAdapter(FragmentManager fm, String dealId) {
        super(fm);
        mDealId = dealId;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        // Titles are read through the application-wide context from MyApp, so no activity
        // reference is kept here; any position other than 0 or 1 gets the additional-info title.
        switch (position){
            case 0:
                title = MyApp.getApp().getString(R.string.deal_info_title_details);
                break;
            case 1:
                title = MyApp.getApp().getString(R.string.deal_info_title_problems);
                break;
            default:
                title = MyApp.getApp().getString(R.string.deal_info_title_additional);
                break;
        }
        return title;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // A fresh fragment is built on each call; FragmentPagerAdapter calls getItem only when the
        // FragmentManager holds no fragment for that position yet.
        switch (position){
            case 0:
                fragment = new PanelDealDetailsFragment();
                Bundle bundle = new Bundle();
                // Each page has its own argument key for the deal id, so the key written here must
                // match the one the receiving fragment reads.
                bundle.putString("@#$ Deal Id !@#", mDealId);
                fragment.setArguments(bundle);
                break;
            case 1:
                fragment = new PanelDealProblemsFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("@#%$RTE DEAL ID", mDealId);
                fragment.setArguments(bundle2);
                break;
            default:
                fragment = new PanelDealAdditionalFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
