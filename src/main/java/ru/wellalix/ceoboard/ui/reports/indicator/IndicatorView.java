/*
 * Screen contract for the indicator presenter: opening the pie, histogram, info and sharing
 * screens, period tabs, loading state, placeholders for no data or no connection, unit text and
 * the selected chart date.
 */
package ru.wellalix.ceoboard.ui.reports.indicator;

import java.util.Set;

import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorView;

public interface IndicatorView extends BaseIndicatorView {

    void openPie(Integer period);

    void openHistogram(Integer period);

    void setAvailablePeriods(Set<Integer> periods);

    void setLoading(boolean loading);

    void hidePlaceholder();

    void showNoData();

    void showData();

    void showNoConnection();

    void updateUnit(String unit);

    void openInfo();

    void openSharingAccess();

    @Override
    void setCategoryDataSelected(int position);

    void updateSelectedChartDate(long selectedDate);
}
