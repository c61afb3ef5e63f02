/*
 * Loads one KPI chapter and its sections for a report, and pushes the title and the section list
 * to whichever SectionsView is attached. Attaching a view registers the presenter on the data
 * manager's Otto bus, sets the link button and starts a load. Detaching disposes the pending load
 * and unregisters. A load first runs updateReportsIfNeeded, then fetches the chapter by id and
 * reads its sections from the database, all on a new thread. The result comes back on the main
 * thread, is cached in fields and rendered by updateView. A KpiUpdateEvent posted on the bus
 * reruns the same load.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.data.repositories.ReportDataRepository;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.utils.Utils;

public class KpiChapterPresenter implements SectionsListPresenter {
    /**
     * Keys the linked-reports map and is passed to both updateReportsIfNeeded and the section
     * query; chapterId picks the chapter inside that report.
     */
    private final String repid;
    private final String chapterId;
    /**
     * Fallback unit, appended to the title only when the loaded chapter carries none.
     */
    private final String unit;
    private ReportDataRepository reportDataRepository;
    private SectionsView view;

    /**
     * Handle of the latest load; loadData replaces it, and detaching the view disposes it.
     */
    private Disposable disposable;
    /**
     * Both caches outlive a detached view, so updateView can render them again once a view is
     * attached.
     */
    private KpiChapter kpiChapter;
    private List<KpiSection> sectionList;
    /**
     * Keeps bus register and unregister paired, so repeated setView calls with the same state do
     * nothing extra.
     */
    private boolean busRegistered;

    public KpiChapterPresenter(String repid, String chapterId, String unit) {
        this.repid = repid;
        this.chapterId = chapterId;
        this.unit = unit;
        this.reportDataRepository = new ReportDataRepository();
    }

    @Override
    public void setView(SectionsView view) {
        this.view = view;
        if (view == null) {
            unsubscribeData();
            // onUpdateEvent listens only while a view is attached.
            if (busRegistered) {
                MyApp.getApp().getDataManager().getBus().unregister(this);
                busRegistered = false;
            }
        } else {
            if (!busRegistered) {
                MyApp.getApp().getDataManager().getBus().register(this);
                busRegistered = true;
            }
            view.setLinkButtonEnabled(isEnableLinkButton());
            loadData();
        }
    }

    /**
     * True when any report linked to repid has a null or empty chapter list, which matches every
     * chapter, or lists this chapterId. With lists ["a"] and [] and chapterId "b", the second
     * report matches and the result is true.
     */
    private boolean isEnableLinkButton() {
        boolean result = false;
        DataManager dataManager = MyApp.getApp().getDataManager();
        List<Report> reportList = dataManager.getMapLinkedReports().get(repid);
        if (reportList != null && !reportList.isEmpty()) {
            for (Report report : reportList) {
                if (report.getLinkedChapterIds() == null ||
                        report.getLinkedChapterIds().size() == 0 ||
                        report.getLinkedChapterIds().contains(chapterId)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void updateView() {
        if (view != null) {
            if (kpiChapter != null) {
                String title = kpiChapter.getTitle();
                if (!TextUtils.isEmpty(kpiChapter.getUnit())) {
                    title += ", " + kpiChapter.getUnit();
                } else if (!TextUtils.isEmpty(unit)) {
                    title += ", " + unit;
                }
                view.setTitle(title);
            }
            if (sectionList != null) {
                view.setSectionsList(sectionList);
            }
        }
    }


    @Subscribe
    public void onUpdateEvent(KpiUpdateEvent event) {
        refreshData();
    }

    private void loadData() {
        // Disposing the previous chain first means only the newest load can reach the view.
        unsubscribeData();
        disposable = MyApp.getApp().getDataManager().updateReportsIfNeeded(repid)
                .flatMap(new Function<Boolean, Single<List<KpiSection>>>() {
                    @Override
                    public Single<List<KpiSection>> apply(@NonNull Boolean aBoolean) throws Exception {
                        return reportDataRepository.getKpiChapterById(chapterId)
                                .flatMap(new Function<KpiChapter, SingleSource<List<KpiSection>>>() {
                                    @Override
                                    public SingleSource<List<KpiSection>> apply(@NonNull KpiChapter kpiChapter) throws Exception {
                                        // Set on the worker thread before the sections are read,
                                        // so the chapter is in place when onSuccess calls
                                        // updateView.
                                        KpiChapterPresenter.this.kpiChapter = kpiChapter;
                                        return Single.just(MyApp.getApp().getDataManager().loadKpiSectionsFromDatabase(repid, chapterId));
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<KpiSection>>() {

                    @Override
                    public void onSuccess(@NonNull List<KpiSection> sectionList) {
                        KpiChapterPresenter.this.sectionList = sectionList;
                        KpiChapterPresenter.this.updateView();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors are only logged; the view keeps whatever it showed before.
                        Utils.logException(KpiChapterPresenter.this, e);
                    }
                });
    }

    private void unsubscribeData() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

    @Override
    public void refreshData() {
        loadData();
    }


}
