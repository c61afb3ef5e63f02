/*
 * Drives the histogram screen. Each time a view is attached, it shows the formatted date and
 * reloads the report's trend chart from the local database. The query runs on the io scheduler and
 * delivers on the main thread. A running query is disposed before a new one starts, so only one is
 * live at a time. When the base presenter accepts a category selection, the histogram is redrawn.
 */
package ru.wellalix.ceoboard.ui.reports.indicator.histogram;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.observers.DisposableMaybeObserver;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.repositories.ReportDataRepository;
import ru.wellalix.ceoboard.models.entity.trend.TrendChart;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.reports.ReportsUtils;
import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorPresenter;

/**
 * Инкапсулирует логику отображения для гистограммы.
 */
public class IndicatorHistogramPresenter extends BaseIndicatorPresenter<IndicatorHistogramView> {

    /**
     * Report id used as the key for the trend chart query.
     */
    private String repid;
    private ReportDataRepository reportDataRepository;

    /**
     * Package-private, so only classes in this package, such as the fragment, create the
     * presenter.
     */
    IndicatorHistogramPresenter(String repid, Integer period, long selectedDate) {
        this.repid = repid;
        this.selectedPeriod = period;
        this.selectedDate = selectedDate;
        reportDataRepository = new ReportDataRepository();
    }

    @Override
    public void setView(IndicatorHistogramView view) {
        super.setView(view);
        // Detaching with null only clears the view. Attaching shows the date and reloads the data,
        // so each new view after a configuration change fetches the chart again.
        if (view != null) {
            mView.showDate(ReportsUtils.formatSelectedDateForIndicator(selectedPeriod, selectedDate));
            subscribeIndicatorData();
        }
    }

    @Override
    public void categorySelected(String tag) {
        // The base check decides whether the tag may be selected. A rejected tag leaves the
        // current histogram as it is.
        if (canSelectCategory(tag)) {
            super.categorySelected(tag);
            // The histogram is rebuilt only after the base class has handled the selection.
            mView.drawHistogram();
        }
    }

    /**
     * Подписка на работу с данными для отображения индикатора из локальной БД.
     */
    private void subscribeIndicatorData() {
        // Disposing a query that is still running keeps its result from arriving on top of the new
        // one.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        subscription = reportDataRepository.getTrendChartFromDb(repid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableMaybeObserver<TrendChart>() {
                    @Override
                    public void onSuccess(@NonNull TrendChart trendChart) {
                        // A result that arrives after the view is detached is dropped, and
                        // chartShown stays false.
                        if (mView != null) {
                            convertTrendDataForView(trendChart);
                            chartShown = true;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.logException(IndicatorHistogramPresenter.this, e);
                        if (mView != null) {
                            mView.showError(Utils.getErrorMessageThrowable(e));
                        }
                    }

                    @Override
                    public void onComplete() {
                        // A Maybe completes this way when the database holds no chart for the
                        // report. The error appears only if no chart was shown before.
                        if (!chartShown) {
                            mView.showError(MyApp.getApp().getString(R.string.indicator_pie_error));
                        }
                    }
                });
    }
}
