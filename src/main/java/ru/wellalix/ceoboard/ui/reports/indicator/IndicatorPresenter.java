/*
 * Loads one report's trend chart from the repository and turns it into per-category, per-period
 * series for the indicator screen. Attaching a view starts a cached load and refresh() starts a
 * forced update; each new load disposes the previous subscription, so only one stream is live.
 * Each emitted chart is converted into the trendData map, then categories and unit are pushed to
 * the view. Selecting a category or period reads from that map, sorts the series by date and hands
 * them to the view.
 */
package ru.wellalix.ceoboard.ui.reports.indicator;

import android.support.v4.util.Pair;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.wellalix.ceoboard.models.data.repositories.ReportDataRepository;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategory;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryData;
import ru.wellalix.ceoboard.models.entity.trend.TrendChart;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorPresenter;

public class IndicatorPresenter extends BaseIndicatorPresenter<IndicatorView> {

    // Keyed by (category id, period): 1 days, 2 weeks, 3 months, 4 quarters, 5 years
    private Map<Pair<String, Integer>, List<TrendDataToShow>> trendData = new HashMap<>();
    /**
     * Created once per presenter in the constructor and used for both the initial load and
     * refreshes.
     */
    private ReportDataRepository reportDataRepository;


    public IndicatorPresenter(String repid) {
        this.repid = repid;
        reportDataRepository = new ReportDataRepository();
    }

    @Override
    public void setView(IndicatorView view) {
        // The base class stores the view before loading, because the subscriber callbacks read
        // mView.
        super.setView(view);
        if (view != null) {
            // Detaching with null starts no load, so a screen that is re-attached triggers a fresh
            // cached read.
            subscribeIndicatorData(false);
        }
    }

    public void refresh() {
        subscribeIndicatorData(true);
    }

    void pieClicked() {
        mView.openPie(selectedPeriod);
    }

    void histogramClicked() {
        mView.openHistogram(selectedPeriod);
    }

    int getSelectedPeriod() {
        return selectedPeriod;
    }

    void infoClicked() {
        mView.openInfo();
    }

    void shareAccessClicked() {
        mView.openSharingAccess();
    }

    /**
     * justUpdate selects updateTrendChartById (used by refresh) over getTrendChartById (used on
     * attach).
     */
    private void subscribeIndicatorData(boolean justUpdate) {
        // Disposing the old stream first keeps a slow earlier load from delivering a chart after a
        // newer one.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        Flowable<TrendChart> indicatorDataFlowable = justUpdate
                ? reportDataRepository.updateTrendChartById(repid)
                : reportDataRepository.getTrendChartById(repid);

        subscription = indicatorDataFlowable
                .distinctUntilChanged()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.setLoading(true))
                .doOnTerminate(() -> {
                    // The view may have been detached before the stream ends, so it is checked
                    // before hiding the spinner.
                    if (mView != null) mView.setLoading(false);
                })
                .subscribeWith(new DisposableSubscriber<TrendChart>() {
                    @Override
                    public void onNext(TrendChart trendChart) {
                        if (mView != null) {
                            // Set even when the chart has no categories, so later errors show a
                            // message instead of the no-connection screen.
                            chartShown = true;
                            if (trendChart.getCategories() == null || trendChart.getCategories().isEmpty()) {
                                mView.showNoData();
                            } else {
                                mView.hidePlaceholder();
                                convertTrendDataForView(trendChart);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        Utils.logException(IndicatorPresenter.this, t);
                        if (mView != null) {
                            // After any chart has arrived, a failure is shown as an error message
                            // over the existing content; before that, the no-connection screen is
                            // shown.
                            if (chartShown) {
                                mView.showError(Utils.getErrorMessageThrowable(t));
                            } else {
                                mView.showNoConnection();
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Completing without a single chart means nothing was received, so network
                        // availability decides between no connection and no data.
                        if (mView != null && !chartShown) {
                            if (!Utils.isNetworkConnectionAvailable()) {
                                mView.showNoConnection();
                            } else {
                                mView.showNoData();
                            }
                        }
                    }
                });
    }

    @Override
    public void categoryDataSelected(int position) {
        if (mView != null) mView.setCategoryDataSelected(position);
    }

    @Override
    public void categorySelected(String categoryId) {
        selectedCategoryId = categoryId;

        // Without a view only the id is stored; tabs and series are rebuilt when the view is
        // present.
        if (mView != null) {
            updatePeriodTabs();
            updateTrendData();
            mView.setCategoryDataSelected(0);
        }
    }

    private void updatePeriodTabs() {
        // LinkedHashSet keeps insertion order, so tabs always come out days, weeks, months,
        // quarters, years, and only for periods that have a map entry.
        Set<Integer> periodTabs = new LinkedHashSet<>();

        if (trendData.containsKey(new Pair<>(selectedCategoryId, 1))) {
            periodTabs.add(1);
        }
        if (trendData.containsKey(new Pair<>(selectedCategoryId, 2))) {
            periodTabs.add(2);
        }
        if (trendData.containsKey(new Pair<>(selectedCategoryId, 3))) {
            periodTabs.add(3);
        }
        if (trendData.containsKey(new Pair<>(selectedCategoryId, 4))) {
            periodTabs.add(4);
        }
        if (trendData.containsKey(new Pair<>(selectedCategoryId, 5))) {
            periodTabs.add(5);
        }

        if (mView != null) mView.setAvailablePeriods(periodTabs);
    }

    public void periodSelected(Integer period) {
        // Re-selecting the current period is ignored, so the chart keeps its selected series;
        // period must not be null because equals is called on it.
        if (!period.equals(selectedPeriod)) {

            selectedPeriod = period;

            if (mView != null) {
                updateTrendData();
                mView.setCategoryDataSelected(0);
            }
        }
    }

    public void setChartPointerDate(long selectedDate) {
        if (mView != null) {
            // The date is stored only while a view is attached; the view is updated before
            // createSearch runs.
            this.selectedDate = selectedDate;
            mView.updateSelectedChartDate(selectedDate);
            createSearch();
        }
    }

    @Override
    protected void updateTrendData() {
        // Category and period must both be chosen; until then nothing is sent to the view.
        if (mView != null && selectedCategoryId != null && selectedPeriod != null) {
            currentTrendDataList = trendData.get(new Pair<>(selectedCategoryId, selectedPeriod));
            // A category with no data for this period yields an empty list rather than null.
            if (currentTrendDataList == null) {
                currentTrendDataList = new ArrayList<>();
            }

            for (TrendDataToShow trendDataToShow : currentTrendDataList) {
                // Sorts each series' points in place by ascending date, so the stored lists stay
                // sorted and sorting again changes nothing.
                Collections.sort(trendDataToShow.getData(), (o1, o2) -> {
                    long date = o1.getDate();
                    long date1 = o2.getDate();

                    // Compares the longs directly instead of subtracting them, which could
                    // overflow when cast to int.
                    return date < date1 ? -1 : (date == date1 ? 0 : 1);
                });
            }
            createSearch();
            mView.updateTrendData(currentTrendDataList);
        }
    }

    @Override
    protected void convertTrendDataForView(TrendChart trendChart) {
        // Built in a local map and swapped in at the end, so the trendData field never holds a
        // half-converted chart.
        Map<Pair<String, Integer>, List<TrendDataToShow>> trendData =
                new HashMap<>();
        Map<String, String> categoriesMap = new HashMap<>();

        for (TrendCategory trendCategory : trendChart.getCategories()) {
            // Categories with null data are skipped entirely and never reach the category list.
            if (trendCategory.getData() != null) {

                List<TrendDataToShow> trendDataToShowDaysList = new ArrayList<>();
                List<TrendDataToShow> trendDataToShowWeeksList = new ArrayList<>();
                List<TrendDataToShow> trendDataToShowMonthsList = new ArrayList<>();
                List<TrendDataToShow> trendDataToShowQuartersList = new ArrayList<>();
                List<TrendDataToShow> trendDataToShowYearsList = new ArrayList<>();

                double sumAllDays = 0;
                double sumAllWeeks = 0;
                double sumAllMonths = 0;
                double sumAllQuarters = 0;
                double sumAllYears = 0;

                // Each data item adds one series to every period it has points for. For example,
                // item A with days and months plus item B with only months gives a days list of 1
                // and a months list of 2.
                for (TrendCategoryData trendCategoryData : trendCategory.getData()) {
                    TrendDataToShow trendDataToShow;

                    if (trendCategoryData.getDays() != null && !trendCategoryData.getDays().isEmpty()) {
                        trendDataToShow =
                                new TrendDataToShow(
                                        trendCategoryData.getTitle(),
                                        trendCategoryData.getDays(),
                                        trendCategoryData.isSum()
                                );
                        // Per-period totals become the denominator for the percentage calculation
                        // below.
                        sumAllDays += trendDataToShow.getSumValue();
                        trendDataToShowDaysList.add(trendDataToShow);
                    }

                    if (trendCategoryData.getWeeks() != null && !trendCategoryData.getWeeks().isEmpty()) {
                        trendDataToShow =
                                new TrendDataToShow(
                                        trendCategoryData.getTitle(),
                                        trendCategoryData.getWeeks(),
                                        trendCategoryData.isSum()
                                );
                        sumAllWeeks += trendDataToShow.getSumValue();
                        trendDataToShowWeeksList.add(trendDataToShow);
                    }

                    if (trendCategoryData.getMonths() != null && !trendCategoryData.getMonths().isEmpty()) {
                        trendDataToShow =
                                new TrendDataToShow(
                                        trendCategoryData.getTitle(),
                                        trendCategoryData.getMonths(),
                                        trendCategoryData.isSum()
                                );
                        sumAllMonths += trendDataToShow.getSumValue();
                        trendDataToShowMonthsList.add(trendDataToShow);
                    }

                    if (trendCategoryData.getQuarters() != null && !trendCategoryData.getQuarters().isEmpty()) {
                        trendDataToShow =
                                new TrendDataToShow(
                                        trendCategoryData.getTitle(),
                                        trendCategoryData.getQuarters(),
                                        trendCategoryData.isSum()
                                );
                        sumAllQuarters += trendDataToShow.getSumValue();
                        trendDataToShowQuartersList.add(trendDataToShow);
                    }

                    if (trendCategoryData.getYears() != null && !trendCategoryData.getYears().isEmpty()) {
                        trendDataToShow =
                                new TrendDataToShow(
                                        trendCategoryData.getTitle(),
                                        trendCategoryData.getYears(),
                                        trendCategoryData.isSum()
                                );
                        sumAllYears += trendDataToShow.getSumValue();
                        trendDataToShowYearsList.add(trendDataToShow);
                    }
                }

                calculatePercent(trendDataToShowDaysList, sumAllDays);
                calculatePercent(trendDataToShowWeeksList, sumAllWeeks);
                calculatePercent(trendDataToShowMonthsList, sumAllMonths);
                calculatePercent(trendDataToShowQuartersList, sumAllQuarters);
                calculatePercent(trendDataToShowYearsList, sumAllYears);

                // Empty period lists are not stored, so updatePeriodTabs offers no tab for them;
                // in the example above only keys (id, 1) and (id, 3) exist.
                if (!trendDataToShowDaysList.isEmpty()) {
                    trendData.put(
                            new Pair<>(trendCategory.getTrendCategoryId(), 1),
                            trendDataToShowDaysList
                    );
                }

                if (!trendDataToShowWeeksList.isEmpty()) {
                    trendData.put(
                            new Pair<>(trendCategory.getTrendCategoryId(), 2),
                            trendDataToShowWeeksList
                    );
                }

                if (!trendDataToShowMonthsList.isEmpty()) {
                    trendData.put(
                            new Pair<>(trendCategory.getTrendCategoryId(), 3),
                            trendDataToShowMonthsList
                    );
                }

                if (!trendDataToShowQuartersList.isEmpty()) {
                    trendData.put(
                            new Pair<>(trendCategory.getTrendCategoryId(), 4),
                            trendDataToShowQuartersList
                    );
                }

                if (!trendDataToShowYearsList.isEmpty()) {
                    trendData.put(
                            new Pair<>(trendCategory.getTrendCategoryId(), 5),
                            trendDataToShowYearsList
                    );
                }

                // A repeated category id overwrites the earlier title and the map entries of the
                // periods it has data for.
                categoriesMap.put(trendCategory.getTrendCategoryId(), trendCategory.getTitle());
            }
        }

        this.trendData = trendData;
        // Categories go to the view ordered by Utils.sortMapByValue over their titles.
        mView.updateCategories(Utils.sortMapByValue(categoriesMap));
        mView.updateUnit(trendChart.getUnit());
    }

    @Override
    protected void calculatePercent(List<? extends TrendDataToShow> trendDataToShowList, double sum) {
        // Percentages are set from the period total before the list is reordered.
        setPercentValues(trendDataToShowList, sum);

        // Series flagged as sums come first, the rest follow in natural title order; for example,
        // sum "B" with "C" and "A" becomes B, A, C.
        Collections.sort(trendDataToShowList, (o1, o2) -> {
            if (o1.isSum() && !o2.isSum()) {
                return -1;
            } else if (o2.isSum() && !o1.isSum()) {
                return 1;
            } else {
                return o1.getTitle().compareTo(o2.getTitle());
            }
        });
    }
}
