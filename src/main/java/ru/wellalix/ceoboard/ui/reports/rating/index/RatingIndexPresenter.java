/*
 * Loads rating report detail through the app's data manager and passes the values and first
 * chapter to the view. The constructor registers a bus subscription that calls reload on
 * EventUpdateFragmentPageAdapter while a view is attached. update publishes
 * EventUpdateRatingReport only when the bus has observers. freeResources disposes the
 * subscriptions.
 */
package ru.wellalix.ceoboard.ui.reports.rating.index;

import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;
import ru.wellalix.ceoboard.models.events.EventUpdateFragmentPageAdapter;
import ru.wellalix.ceoboard.models.events.EventUpdateRatingReport;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class RatingIndexPresenter extends BasePresenter<RatingIndexView> {
    private final CompositeDisposable _subscriptions = new CompositeDisposable();

    public RatingIndexPresenter() {
        MyApp.getApp().getDataManager().registerSubscription(_subscriptions, event -> {
            if (event instanceof EventUpdateFragmentPageAdapter) {
                if (mView != null) mView.reload();
            }
        });

    }

    public void getData(String repid, String chartId) {

        // Only the first chapter is passed on, so a report needs at least one chapter. Errors are
        // only logged, and the view keeps its previous rows.
        MyApp.getApp().getDataManager().getRatingReportDetailFromBD(repid, chartId)
                .subscribe((RatingReportDetail r) ->
                                mView.displayData(r.getValues(), r.getChapters().get(0)),
                        error -> {
                            Log.e("CEO", "Error load rating chart list detail" + error.toString());
                        });
    }

    public void update() {
        // The event is sent only while something on the bus is listening; otherwise the refresh
        // does nothing.
        if (MyApp.getApp().getDataManager().getRxBusSingleton().hasObservers()) {
            MyApp.getApp().getDataManager().getRxBusSingleton().send(new EventUpdateRatingReport());
        }
    }

    @Override
    public void freeResources() {
        super.freeResources();
        // Disposing the composite ends the bus registration made in the constructor.
        _subscriptions.dispose();
    }
}
