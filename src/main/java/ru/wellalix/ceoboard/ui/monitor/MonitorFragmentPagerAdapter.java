/*
 * Supplies the monitor pager with one MonitorPageFragment per MonitorPage, taken from a list it
 * shares with MonitorFragment. Each page object reaches its fragment as a serialized argument, and
 * tab titles come from the page titles.
 */
package ru.wellalix.ceoboard.ui.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.monitor.MonitorPage;
import ru.wellalix.ceoboard.ui.monitor.page.MonitorPageFragment;
import ru.wellalix.ceoboard.ui.reports.panel.deal_list.PanelDealListFragment;

/**
 * Класс адаптера для управления страницами мониторинга
 */

public class MonitorFragmentPagerAdapter extends FragmentStatePagerAdapter {

    // Список всех страниц мониторинга
    private List<MonitorPage> monitorPageList;

    // Инициализация адаптера
    public MonitorFragmentPagerAdapter(FragmentManager fm, List<MonitorPage> monitorPageList) {
        super(fm);

        // The reference is stored, not copied, so the caller's in-place edits followed by
        // notifyDataSetChanged are seen.
        this.monitorPageList = monitorPageList;
    }

    @Override
    public Fragment getItem(int position) {
        MonitorPageFragment monitorPageFragment = new MonitorPageFragment();
        Bundle args = new Bundle();
        // The page is passed under the "monitor_page_key" argument.
        args.putSerializable("monitor_page_key", monitorPageList.get(position));
        monitorPageFragment.setArguments(args);

        return monitorPageFragment;
    }

    @Override
    public int getCount() {
        return monitorPageList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return monitorPageList.get(position).getTitle();
    }

    public interface OnPageSelectedListener {
        void onPageSelected(PanelDealListFragment panelDealListFragment);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes every notifyDataSetChanged drop and recreate all page
        // fragments, so no page keeps stale data.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
