/*
 * Loads rating values for the chart fragments and relays bus events to them. The constructor
 * subscribes to the data manager's event stream for the presenter's whole lifetime. An
 * EventUpdateFragmentPageAdapter makes the attached view call reload, which in turn calls getData
 * again. freeResources must run to dispose of that subscription.
 */
package ru.wellalix.ceoboard.ui.reports.rating.chart;

import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.events.EventUpdateFragmentPageAdapter;
import ru.wellalix.ceoboard.models.events.EventUpdateRatingReport;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class RatingChartPresenter extends BasePresenter<RatingChartView> {

    private final CompositeDisposable _subscriptions = new CompositeDisposable();

    public RatingChartPresenter() {
        MyApp.getApp().getDataManager().registerSubscription(_subscriptions, event -> {
            if (event instanceof EventUpdateFragmentPageAdapter) {
                if (mView != null) {
                    mView.reload();
                }
            }
        });
    }

    public void getData(String repid, String reportId) {
        MyApp.getApp().getDataManager().getRatingReportDetailFromBD(repid, reportId)
                .subscribe(ratingReportDetail -> {
                    if (mView != null) {
                        // Only the first chapter of the loaded detail is passed to the view,
                        // together with all of its values.
                        mView.displayData(ratingReportDetail.getValues(), ratingReportDetail.getChapters().get(0));
                    }
                }, throwable -> Log.e("CEO", "Error load rating chart list detail" + throwable.toString()));
    }

    public void update() {
        // The update event is sent only when the bus has observers, so with none the refresh does
        // nothing.
        if (MyApp.getApp().getDataManager().getRxBusSingleton().hasObservers()) {
            MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventUpdateRatingReport());
        }
    }

    @Override
    public void freeResources() {
        super.freeResources();
        _subscriptions.dispose();
    }
}
