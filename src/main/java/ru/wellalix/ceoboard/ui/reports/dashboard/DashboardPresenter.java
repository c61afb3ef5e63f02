/*
 * Drives a dashboard report screen. It loads report detail through the data manager, tracks
 * whether a load is running, and pushes title, sections, link-button state, progress, no-data and
 * no-connection states to whichever SectionsView is attached. Each load first runs
 * updateReportsIfNeeded for the report id and then switches to getDashboardReportDetail, while a
 * second stream fetches linked reports to decide the link button. Both subscribers write shared
 * fields that updateView reads, and updateView draws nothing while a load is running. The view can
 * attach or detach at any time, so each view call first checks mView for null.
 */
package ru.wellalix.ceoboard.ui.reports.dashboard;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.kpi.DashboardReportDetail;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.SectionsListPresenter;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.SectionsView;

public class DashboardPresenter extends BasePresenter<SectionsView> implements SectionsListPresenter {
    private final String repid;
    private final String unit;
    /**
     * Set only by the main subscriber's onStart and cleared on completion, error or detach. While true,
     * loadData ignores new requests, including refreshData.
     */
    private volatile boolean loading = false;
    /**
     * Passed unchanged to getDashboardReportDetail on every load.
     */
    private boolean isFullScreen = false;
    /**
     * Last emitted detail, kept after a failed reload so onError can tell whether anything is
     * already on screen.
     */
    private DashboardReportDetail mDashboardReportDetail;
    /**
     * Cached so that setView can restore the button state on a newly attached view.
     */
    private boolean linkButtonEnabled = false;
    private Disposable subscriptionLinked;

    public DashboardPresenter(String repid, String unit, boolean isFullScreen) {
        this.repid = repid;
        this.unit = unit;
        this.isFullScreen = isFullScreen;
        // The load starts before any view exists, so subscriber callbacks skip view calls until
        // setView supplies one.
        loadData(false);
    }

    public DashboardPresenter(String repid, String unit) {
        this(repid, unit, false);
    }

    /**
     * forceLoad goes straight to getDashboardReportDetail; the retry callbacks handed to the view
     * pass true, while the constructor and reattach pass false.
     */
    private void loadData(final boolean forceLoad) {
        if (!loading) {
            final DataManager dataManager = MyApp.getApp().getDataManager();
            // Disposing an earlier stream stops a leftover subscription from writing the detail
            // fields alongside the new one.
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
            }
            // The Boolean from updateReportsIfNeeded is ignored; it only controls when the detail
            // request starts.
            subscription = dataManager.updateReportsIfNeeded(repid).flatMapObservable(new Function<Boolean, Observable<DashboardReportDetail>>() {
                        @Override
                        public Observable<DashboardReportDetail> apply(@NonNull Boolean aBoolean) throws Exception {
                            return dataManager.getDashboardReportDetail(repid, forceLoad, isFullScreen);
                        }
                    })
                    .subscribeWith(createSubscriber());

            if (subscriptionLinked != null && !subscriptionLinked.isDisposed()) {
                subscriptionLinked.dispose();
            }
            // The emitted reports are discarded; isEnableLinkButton rereads the data manager's
            // linked-report map for this id instead.
            subscriptionLinked = dataManager.getLinkedReports(repid)
                    .map(reports -> isEnableLinkButton())
                    .subscribeWith(createLinkedSubscriber());
        }

    }

    private DisposableObserver<DashboardReportDetail> createSubscriber() {
        return new DisposableObserver<DashboardReportDetail>() {
            @Override
            public void onStart() {
                super.onStart();
                // Hides any earlier no-data or no-connection screen so a retry starts from a plain
                // progress state.
                setLoading(true);
                if (mView != null) {
                    mView.displayNoData(false, v -> loadData(true), "");
                    mView.showNoConnection(false, v -> loadData(true));
                }

            }

            @Override
            public void onComplete() {
                setLoading(false);
                updateView();
            }

            @Override
            public void onError(Throwable e) {
                Utils.logException(DashboardPresenter.this, e);
                setLoading(false);
                if (mView != null) {
                    // With no sections shown yet, the full no-connection screen with a retry takes
                    // over; with sections already loaded, they stay visible and only an error
                    // message appears.
                    if (mDashboardReportDetail == null || mDashboardReportDetail.getSections() == null || mDashboardReportDetail.getSections().isEmpty()) {
                        mView.showNoConnection(true, v -> loadData(true));
                    } else {
                        mView.showError(Utils.getErrorMessageThrowable(e));
                    }
                }

            }

            @Override
            public void onNext(DashboardReportDetail data) {
                mDashboardReportDetail = data;
                // An empty or missing section list shows the no-data screen and hides progress,
                // even though loading stays true until onComplete.
                if (mDashboardReportDetail.getSections() == null || mDashboardReportDetail.getSections().isEmpty()) {
                    if (mView != null) {
                        mView.displayNoData(true, v -> loadData(true), "");
                        mView.showProgress(false);
                    }
                } else {
                    // Because loading is still true here, updateView returns early and the
                    // sections are drawn by the call in onComplete.
                    updateView();
                }
            }
        };
    }

    private DisposableObserver<Boolean> createLinkedSubscriber() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                Utils.logException(DashboardPresenter.this, e);
            }

            @Override
            public void onNext(Boolean linked) {
                // Stored even without a view so setView can apply it later; updateView passes it
                // on only when sections exist and no load runs.
                linkButtonEnabled = linked;
                if (mView != null) {
                    updateView();
                }
            }
        };
    }

    private void setLoading(boolean loading) {
        this.loading = loading;
        if (mView != null) {
            mView.showProgress(loading);
        }
    }

    @Override
    public void updateView() {

        // The title is the report title plus the unit when one is given, so "Sales" with unit
        // "USD" becomes "Sales, USD".
        if (mView != null && !loading) {
            if (mDashboardReportDetail != null) {
                String reportName = mDashboardReportDetail.getReportTitle();
                if (!TextUtils.isEmpty(unit)) {
                    reportName += ", " + unit;
                }
                mView.setTitle(reportName);
                if (mDashboardReportDetail.getSections() != null) {
                    mView.setSectionsList(mDashboardReportDetail.getSections());
                        mView.setLinkButtonEnabled(linkButtonEnabled);
                }
            }
        }
    }

    @Override
    public void setView(SectionsView view) {
        super.setView(view);
        if (view != null) {
            if (subscription == null) { // the load cut off by the last detach
                loadData(false);
            }
            // A view attached mid-load gets the spinner back, since onStart ran for the previous
            // view.
            if (loading) {
                view.showProgress(true);
            }
            // Applied directly because updateView sets the button only once sections are loaded.
            view.setLinkButtonEnabled(linkButtonEnabled);
            updateView();
        } else {
            // Clearing the flag on detach lets the next loadData go through; only the linked
            // stream is disposed here.
            loading = false;
            if (subscriptionLinked != null) {
                subscriptionLinked.dispose();
            }
        }
    }

    private boolean isEnableLinkButton() {
        DataManager dataManager = MyApp.getApp().getDataManager();
        // A missing map entry and an empty list both count as having no linked reports.
        List<Report> reportList = dataManager.getMapLinkedReports().get(repid);
        return reportList != null && reportList.size() != 0;
    }

    @Override
    public void refreshData() {
        loadData(true);
    }

}
