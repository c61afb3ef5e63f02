/*
 * Drives the pie screen. Whenever a view is attached, it loads the report's trend chart from the
 * local database on the io scheduler. After the base conversion it also passes the chart's unit to
 * the view. Its override of customActionWithTrendDataList colors each item from the
 * indicator_pie_colors resource, cycling when there are more items than colors.
 * selectedIndicatorDataPosition keeps the chosen slice and the chosen row in step. chartShown is
 * reset when the view detaches, so the next attach can report an empty result.
 */
package ru.wellalix.ceoboard.ui.reports.indicator.pie;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.repositories.ReportDataRepository;
import ru.wellalix.ceoboard.models.entity.trend.TrendChart;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.models.entity.trend.TrendPieDataToShow;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorPresenter;

/**
 * Инкапсулирует логику отображения для круговой диаграммы.
 */
public class IndicatorPiePresenter extends BaseIndicatorPresenter<IndicatorPieView> {

    private ReportDataRepository reportDataRepository;
    /**
     * Colors in resource order, rebuilt on every coloring pass.
     */
    private ArrayList<Integer> pieColors;

    IndicatorPiePresenter(String repid, Integer period, long selectedDate) {
        // repid here is the field inherited from the base presenter.
        this.repid = repid;
        this.selectedPeriod = period;
        this.selectedDate = selectedDate;
        reportDataRepository = new ReportDataRepository();
    }

    @Override
    public void setView(IndicatorPieView view) {
        super.setView(view);
        // Resetting on detach makes the next attached view go through the empty-result check
        // again.
        if (view == null) {
            chartShown = false;
        } else {
            mView.showDate(ReportsUtils.formatSelectedDateForIndicator(selectedPeriod, selectedDate));
            subscribeIndicatorData();
        }
    }

    @Override
    public void categorySelected(String tag) {
        if (canSelectCategory(tag)) {
            super.categorySelected(tag);
            // When a category is accepted, the chart is rebuilt and item 0 is selected, so the
            // first row and slice are highlighted together.
            mView.redrawPieChart();
            categoryDataSelected(0);
        }
    }

    void pieDataSelected(int position) {
        // A repeat tap on the slice that is already selected does nothing. The view hears only
        // about a change.
        if (selectedIndicatorDataPosition != position) {
            selectedIndicatorDataPosition = position;
            mView.setPieDataSelected(position);
        }
    }

    /**
     * Подписка на работу с данными для отображения индикатора из локальной БД.
     */
    private void subscribeIndicatorData() {
        // Disposing a query that is still running keeps a stale result from reaching the newly
        // attached view.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = reportDataRepository.getTrendChartFromDb(repid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableMaybeObserver<TrendChart>() {
                    @Override
                    public void onSuccess(@NonNull TrendChart trendChart) {
                        // A result that arrives after detach is dropped, and chartShown stays
                        // false.
                        if (mView != null) {
                            convertTrendDataForView(trendChart);
                            chartShown = true;
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Utils.logException(IndicatorPiePresenter.this, e);
                        if (mView != null) {
                            mView.showError(Utils.getErrorMessageThrowable(e));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // An empty result shows the error only if no chart has been shown since
                        // the last attach.
                        if (!chartShown) {
                            mView.showError(MyApp.getApp().getString(R.string.indicator_pie_error));
                        }
                    }
                });
    }

    @Override
    protected void convertTrendDataForView(TrendChart trendChart) {
        super.convertTrendDataForView(trendChart);
        // The unit is sent after the base conversion. The view ignores it until a chart exists.
        mView.updateUnit(trendChart.getUnit());
    }

    @Override
    protected void customActionWithTrendDataList(List<? extends TrendDataToShow> trendDataToShowList) {
        // The cast relies on this list holding pie items.
        setPieColorsToList((List<TrendPieDataToShow>) trendDataToShowList);
    }

    /**
     * Присваиваем цвета диаграмме и списку.
     *
     * @param trendPieDataToShowList данные диаграммы для отображения
     */
    private void setPieColorsToList(List<TrendPieDataToShow> trendPieDataToShowList) {
        preparePieColors();
        for (int i = 0; i < trendPieDataToShowList.size(); i++) {
            // Colors cycle by index. With 5 colors, item 7 gets color 7 % 5 = 2, the same color as
            // item 2.
            trendPieDataToShowList.get(i).setColor(pieColors.get(i % pieColors.size()));
        }
    }

    private void preparePieColors() {
        pieColors = new ArrayList<>();
        // The color values are read from resources on every call.
        int[] pieColorIds = MyApp.getApp().getResources().getIntArray(R.array.indicator_pie_colors);
        for (int pieColor : pieColorIds) {
            pieColors.add(pieColor);
        }
    }
}
