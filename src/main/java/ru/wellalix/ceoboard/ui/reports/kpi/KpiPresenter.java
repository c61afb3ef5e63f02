/*
 * Loads one KPI report and its linked reports in the background and pushes the result to an
 * attached KpiView. The constructor registers on the bus and calls refreshData. refreshData chains
 * updateReportsIfNeeded into combineLatest of the report detail and the linked reports, and each
 * combined emission stores the detail, posts KpiUpdateEvent and marks data as shown.
 * updateReportDetail picks between paged sections, when sparkline indexes exist, and a flat
 * chapter list. The loading flag, set by the subscriber, blocks both updateView and a second
 * refresh; setView(null) unregisters from the bus and disposes the load.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiReportDetail;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.reports.kpi.chapter.KpiUpdateEvent;

public class KpiPresenter {

    /**
     * Section index given to KpiSectionFragment when the report has no sparkline sections and its
     * chapters are shown as one plain list.
     */
    public static final int SIMPLE_LIST_INDEX = -1;

    private KpiView view;
    private String repid;
    private KpiChapter selectedChapter;
    /**
     * Volatile because the subscriber callbacks that write it can run on Rx worker threads while
     * view calls read it.
     */
    private volatile boolean loading;
    private Disposable disposable;
    private Disposable subscriptionLinked;
    private KpiReportDetail kpiReportDetail;
    /**
     * Non-null only when the report has sparkline section indexes; updateView then prefers pages
     * over chapters.
     */
    private List<Integer> pages;
    private List<KpiChapter> chapters;
    /**
     * Becomes true after the first combined emission; from then on errors no longer show the
     * placeholder or an error message.
     */
    private boolean displayData = false;

    protected Bus bus;

    public KpiPresenter(String repid) {
        this.repid = repid;
        bus = MyApp.getApp().getDataManager().getBus();
        // setView(null) is the only place this registration is undone.
        bus.register(this);
        // Loading starts before any view is attached, so results land in fields and are rendered
        // when setView is called.
        refreshData();
    }

    private DisposableObserver<Boolean> createSubscriber() {
        return new DisposableObserver<Boolean>() {
            @Override
            public void onStart() {
                super.onStart();
                setLoading(true);
            }

            @Override
            public void onComplete() {
                setLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                Utils.logException(KpiPresenter.this, e);
                setLoading(false);
                // With nothing shown yet, a null detail means no data ever arrived, so the
                // no-connection placeholder is used; otherwise the error text is shown.
                if (view != null && !displayData) {
                    if (kpiReportDetail == null) {
                        view.showNoConnectionPlaceholder(true);
                    } else {
                        view.showError(Utils.getErrorMessageThrowable(e));
                    }
                }
            }

            @Override
            public void onNext(Boolean displayed) {
                displayData = displayed;
            }
        };
    }

    private void updateReportDetail(KpiReportDetail kpiReportDetail) {
        this.kpiReportDetail = kpiReportDetail;
        // Example: sparkline indexes {0, 2} give pages [0, 2]; a null or empty array sets pages to
        // null and takes chapters from the detail instead.
        List<Integer> pages = new ArrayList<>();
        if (kpiReportDetail.getSparklineSectionIndexes() != null && kpiReportDetail.getSparklineSectionIndexes().length > 0) {
            for (int index : kpiReportDetail.getSparklineSectionIndexes()) {
                pages.add(index);
            }
        } else {
            pages = null;
            chapters = kpiReportDetail.getChapters();
        }
        this.pages = pages;
        // Runs inside the combiner on an io thread, so the view's render methods must switch to
        // the UI thread themselves.
        updateView();
    }

    public void setView(KpiView view) {
        this.view = view;
        if(this.view == null){
            if (bus != null) {
                bus.unregister(this);
            }
            if (disposable != null) {
                disposable.dispose();
                // Disposing stops onComplete and onError from arriving, so the flag is cleared
                // here or every later refresh would return early.
                loading = false;
            }
        }
        // Detaching disposed the load, so reattaching a view starts a new one.
        if (this.view != null && disposable != null && disposable.isDisposed()) {
            refreshData();
        }
        // Shows progress again for a load still running when the view comes back.
        if (this.view != null && loading) {
            this.view.setLoading(true);
        }
        updateView();
    }

    public void updateView() {
        // Nothing renders while loading; the view's progress end callback calls updateView again
        // once loading ends.
        if (view == null || loading) return;
        if (kpiReportDetail != null) {
            String title = kpiReportDetail.getReportTitle();
            view.setTitle(title);
        }
        if(pages != null){
            // The detail's sections map is passed, not the pages list, which only decides which
            // branch is taken.
            view.setPages(repid, kpiReportDetail.getSectionsToDisplay());
        }else if( chapters != null ){
            view.setPage(repid, chapters);
        }
        if (selectedChapter != null) {
            view.updateChapter();
        }
    }


    private void setLoading(boolean loading) {
        this.loading = loading;
        if(view != null) {
            view.setLoading(loading);
        }
    }

    public void refreshData() {
        // Hides the placeholder even when a load is running and the method returns early.
        if (view != null) {
            view.showNoConnectionPlaceholder(false);
        }
        if (loading) {
            return;
        }
        if( disposable != null ){
            disposable.dispose();
        }
        DataManager dataManager = MyApp.getApp().getDataManager();
        // combineLatest emits each time either source emits after both have emitted once, so the
        // view can be updated many times per refresh.
        disposable = dataManager.updateReportsIfNeeded(repid)
                .flatMapObservable(new Function<Boolean, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(@NonNull Boolean updated) throws Exception {
                        return Observable.combineLatest(
                                dataManager.getKpiReportDetail(repid),
                                dataManager.getLinkedReports(repid),
                                (kpiReportDetail, linkedReports) -> {
                                updateReportDetail(kpiReportDetail);
                                // Lets listeners such as chapter screens refresh after the report
                                // data changed.
                                MyApp.getApp().getDataManager().getBus().post(new KpiUpdateEvent());
                                return true;
                        }).subscribeOn(Schedulers.io());
                    }
                }).subscribeOn(Schedulers.newThread())
                .subscribeWith(createSubscriber());
    }

    /**
     * Only stored; updateView uses it to ask the view to refresh the open chapter.
     */
    public void onClickChapter(KpiChapter chapter) {
        this.selectedChapter = chapter;
    }
}
