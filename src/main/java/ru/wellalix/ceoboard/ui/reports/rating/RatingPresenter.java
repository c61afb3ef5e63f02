/*
 * Loads one rating report and keeps a RatingView in step with it and with a link button state.
 * getData starts two streams for a report id. The main one refreshes reports if needed, then loads
 * the rating from the database or server on a new thread and stores it. The other recomputes
 * whether any linked report covers the current chapter. position and chapterId are shared: the
 * chapter id is taken from the chapter at position when data arrives or the position changes, and
 * the link check reads it.
 */
package ru.wellalix.ceoboard.ui.reports.rating;

import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;
import ru.wellalix.ceoboard.models.events.EventUpdateRatingReport;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class RatingPresenter extends BasePresenter<RatingView> {

    /**
     * Last report delivered while a view was attached; null until then, and read by setPosition
     * and updateView.
     */
    private RatingReportDetail ratingReportDetail;

    /**
     * Index of the selected chapter, 0 by default; passed to displayData and used to pick
     * chapterId.
     */
    private int position = 0;

    /**
     * Only getDataFromDb uses this field; the other methods fetch the data manager again on each
     * call.
     */
    private DataManager dataManager = MyApp.getApp().getDataManager();

    /**
     * Holds the event-bus registration; cleared on detach and rebuilt by setView when empty.
     */
    private CompositeDisposable _subscriptions = new CompositeDisposable();
    /**
     * repid and update are kept so that retries and update events can repeat the last request with
     * the same arguments.
     */
    private String repid;
    private boolean update;

    public RatingPresenter() {
        createSubscription();
    }

    public void setPosition(int position) {
        this.position = position;
        // Before the first report (the full-screen screen sets its start chapter at once) only the
        // position is kept; onNext then takes the chapter id from it.
        if (ratingReportDetail == null || mView == null) return;
        // position must be a valid index into the loaded chapters, otherwise get throws. The link
        // button is refreshed here directly because only the chapter changed.
        chapterId = ratingReportDetail.getChapters().get(position).getId();
        mView.setLinkButtonEnabled(isEnableLinkButton());
    }

    public int getPosition() {
        return position;
    }

    /**
     * Any earlier request of each kind is disposed first, so only the latest call can deliver
     * results to the view.
     */
    public void getData(String repid, boolean update) {
        this.repid = repid;
        this.update = update;
        if (subscription != null)
            subscription.dispose();
        // The refresh result itself is ignored: the rating load starts only after the refresh
        // succeeds, and a refresh error reaches onError.
        subscription = MyApp.getApp().getDataManager().updateReportsIfNeeded(repid)
                .flatMapObservable(aBoolean -> MyApp.getApp().getDataManager().getRatingFromBDOrServer(repid, update))
                .subscribeOn(Schedulers.newThread())
                .subscribeWith(createSubscriber());

        if (subscriptionLinked != null)
            subscriptionLinked.dispose();
        // The emitted list is not used; isEnableLinkButton reads the data manager's map for repid
        // and the current chapterId instead.
        subscriptionLinked = MyApp.getApp().getDataManager().getLinkedReports(repid)
                .map((reports) -> isEnableLinkButton())
                .subscribeWith(createLinkedSubscriber());
    }

    /**
     * Any EventUpdateRatingReport reruns getData with the last report id and update flag. Called
     * from the constructor and again from setView after a detach cleared the registration.
     */
    private void createSubscription() {
        MyApp.getApp().getDataManager().registerSubscription(_subscriptions, event -> {
            if (event instanceof EventUpdateRatingReport) {
                getData(repid, update);
            }
        });
    }

    /**
     * Id of the chapter at position; setChapterId sets it directly, and the next onNext or
     * setPosition overwrites it.
     */
    private String chapterId;

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    private DisposableObserver<RatingReportDetail> createSubscriber() {
        return new DisposableObserver<RatingReportDetail>() {
            // Loading shows as soon as the subscription starts, before any data arrives.
            @Override
            public void onStart() {
                super.onStart();
                if (mView != null) mView.setLoading(true);
            }

            @Override
            public void onComplete() {
                if (mView != null) mView.setLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                Log.e("RatingFragment", String.valueOf(e.getMessage()));
                if(mView != null) {
                    mView.setLoading(false);
                    // The retry listener repeats getData with the same id and flag.
                    mView.showError(Utils.getErrorMessageThrowable(e), v -> getData(repid, update));
                }
            }

            @Override
            public void onNext(RatingReportDetail halfDataKpiAndMessages) {
                if (mView != null) {
                    mView.hideError();
                    mView.setLoading(false);
                    ratingReportDetail = halfDataKpiAndMessages;
                    // an empty chapter list is shown as "no data" by updateView
                    if (ratingReportDetail.getChapters() != null && position < ratingReportDetail.getChapters().size())
                        chapterId = ratingReportDetail.getChapters().get(position).getId();
                    updateView();
                }
            }
        };
    }

    private Disposable subscriptionLinked;

    /**
     * Last value from the linked stream, false until one arrives; updateView applies it.
     */
    private boolean linkButtonEnabled = false;

    private DisposableObserver<Boolean> createLinkedSubscriber() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; the button keeps whatever state it last showed.
                Utils.logException(RatingPresenter.this, e);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                // As with the main stream, a value arriving without a view is dropped.
                if (mView != null) {
                    linkButtonEnabled = aBoolean;
                    updateView();
                }
            }
        };
    }

    /**
     * True when any linked report for repid either has no chapter restriction (null or empty id
     * list) or lists the current chapterId. For example, with chapterId "c" and one linked report
     * limited to ["a","b"] the result is false; adding a second report with an empty list makes it
     * true. A missing or empty entry gives false.
     */
    private boolean isEnableLinkButton() {
        boolean enable = false;
        DataManager dataManager = MyApp.getApp().getDataManager();
        List<Report> reports = dataManager.getMapLinkedReports().get(repid);
        if (reports != null && reports.size() != 0)
            for (Report report : reports) {
                if ((report.getLinkedChapterIds() == null || report.getLinkedChapterIds().size() == 0)
                        || report.getLinkedChapterIds().contains(chapterId)) {
                    enable = true;
                    break;
                }
            }
        return enable;
    }

    /**
     * Needs mView to be non-null; every caller checks that first. displayNoData(true, …) resets
     * the state, then an empty chapter list shows it with a retry listener, and anything else,
     * including a null chapter list, is displayed along with the link button state.
     */
    private void updateView() {
        if (ratingReportDetail != null) {
            mView.displayNoData(true, null, "");
            if (ratingReportDetail.getChapters() != null && ratingReportDetail.getChapters().isEmpty())
                mView.displayNoData(
                        false, (v) -> getData(repid, update),
                        "");
            else {
                mView.displayData(ratingReportDetail, position);
                mView.setLinkButtonEnabled(linkButtonEnabled);
            }
        }
    }

    /**
     * Reads only the local copy for the current repid, with no scheduler and no kept disposable.
     * Unlike updateView, it calls displayData even after showing no data for an empty list, and it
     * does not touch the link button.
     */
    public void getDataFromDb() {
        dataManager.getRatingFromBD(repid)
                .subscribe(ratingReportDetail -> {
                    if (mView != null) {
                        mView.hideError();
                        mView.displayNoData(true, null, "");
                        if (ratingReportDetail.getChapters() != null && ratingReportDetail.getChapters().size() == 0)
                            mView.displayNoData(
                                    false, (view) -> getData(repid, update),
                                    "");
                        mView.displayData(ratingReportDetail, position);
                        mView.setLoading(false);
                    }
                }, throwable -> {
                    if (mView != null) mView.setLoading(false);
                    if (mView != null) mView.showError(Utils.getErrorMessageThrowable(throwable), v -> getData(repid, update));
                });
    }

    @Override
    public void setView(RatingView view) {
        super.setView(view);
        if (view != null) {
            // A newly attached view starts with the button off until updateView or setPosition
            // sets it.
            mView.setLinkButtonEnabled(false);
            if (_subscriptions.size() == 0)
                createSubscription();
        } else {
            // On detach the linked stream and the event registration are disposed. The main request
            // keeps running behind its null checks.
            if (subscriptionLinked != null)
                subscriptionLinked.dispose();
            _subscriptions.clear();
        }
    }
}
