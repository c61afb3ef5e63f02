/*
 * Supplies the three tabs of one order's card to a ViewPager. getItem creates a fresh page for
 * each position. getPageTitle builds a page once per position only to read its title, then keeps
 * the title in titles. Every page gets the order id, and only the assignee and auditor pages also
 * get the importance.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.ui.orders.info.pages.description.OrderDescriptionFragment;
import ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.assignees.OrderAssigneesFragment;
import ru.wellalix.ceoboard.ui.orders.info.pages.order_peoples.auditors.OrderAuditorsFragment;

/**
 * Tabs of the order card: description, assignees and auditors of one order.
 */
public class InfoPagerAdapter extends FragmentStatePagerAdapter {

    private static final int PAGE_DESCRIPTION = 0;
    private static final int PAGE_ASSIGNEES = 1;
    private static final int PAGE_AUDITORS = 2;
    /**
     * Must equal the number of cases in createPage, since getCount reports it and titles is sized
     * by it.
     */
    private static final int PAGE_COUNT = 3;

    private final String orderId;
    private final Importance importance;
    /**
     * Filled lazily by getPageTitle, which builds each page once for its title and then discards
     * that instance instead of showing it. A position outside 0–2 throws
     * ArrayIndexOutOfBoundsException here before createPage runs.
     */
    private final String[] titles = new String[PAGE_COUNT];

    public InfoPagerAdapter(FragmentManager fm, String orderId, Importance importance) {
        super(fm);
        this.orderId = orderId;
        this.importance = importance;
    }

    @Override
    public Fragment getItem(int position) {
        return createPage(position);
    }

    private PageFragment createPage(int position) {
        switch (position) {
            case PAGE_DESCRIPTION:
                return OrderDescriptionFragment.newInstance(orderId);
            case PAGE_ASSIGNEES:
                return OrderAssigneesFragment.newInsatnce(orderId, importance);
            case PAGE_AUDITORS:
                return OrderAuditorsFragment.newInsatnce(orderId, importance);
            default:
                // getItem never reaches this while the position stays below getCount.
                throw new IllegalArgumentException("No order page at position " + position);
        }
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles come from the application's strings, so an unattached page can give it.
        if (titles[position] == null) titles[position] = createPage(position).getPageTitle();
        return titles[position];
    }
}
