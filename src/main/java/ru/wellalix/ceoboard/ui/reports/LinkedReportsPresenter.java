/*
 * Loads the reports linked to one parent report, sorts them by title, filters them by the current
 * report type and hands the result to an attached LinkedReportsView. Data comes either from the
 * DataManager's cache of linked reports, looked up whenever a view is set, or from a fresh request
 * in refresh. refresh also runs when an EventLoadPeoples event arrives. Each result passes through
 * handleReports, which recounts the per-type filter items, refills reportsToShow and updates the
 * view. Every call into the view is skipped while no view is attached, so results that arrive
 * after a detach only update the held state.
 */
package ru.wellalix.ceoboard.ui.reports;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.events.EventLoadPeoples;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.widget.filter.FilterItem;

/**
 * Презентер для подрепортов
 */

public class LinkedReportsPresenter extends BasePresenter<LinkedReportsView> {

    private LinkedReportsView view;
    private DataManager dataManager;

    /**
     * allReports holds the sorted, unfiltered list. reportsToShow is a single list instance that
     * is cleared and refilled on every filter pass.
     */
    private List<Report> allReports;
    private List<Report> reportsToShow;

    private String parentRepId;
    /**
     * Holds one filter item per report type except FOLDER and TREND, and is rebuilt with counts
     * for every result.
     */
    private List<FilterItem> types;
    private ReportType currentReportType;
    private CompositeDisposable subscriptions;

    public LinkedReportsPresenter(String repId) {
        this.parentRepId = repId;
        dataManager = MyApp.getApp().getDataManager();
        types = new ArrayList<>();
        for (ReportType type : ReportType.values()) {
            // These first items carry no user data or icon; calculateReportTypes replaces them
            // once reports arrive.
            if(type!= ReportType.FOLDER &&type!= ReportType.TREND)
                types.add(new FilterItem(type.getNameResId()));
        }

        reportsToShow = new ArrayList<>();
        subscriptions = new CompositeDisposable();
        registerEvents();
    }

    private void registerEvents() {
        // Any EventLoadPeoples event triggers a reload of the linked reports.
        MyApp.getApp().getDataManager().registerSubscription(subscriptions, eventClass -> {
            if (eventClass instanceof EventLoadPeoples) {
                refresh();
            }
        });
    }

    private void handleReports(List<Report> listDada) {
        // Sorts the given list itself, so a cached list passed in from setView is reordered in
        // place. The type counts are computed before the list becomes allReports.
        Collections.sort(listDada, (o1, o2) -> o1.getTitle().compareTo(o2.getTitle()));
        calculateReportTypes(listDada);
        this.allReports = listDada;
        filterReports();
        updateView();
    }

    private void handleError(Throwable throwable) {
        Utils.logException(this, throwable);
        if (view != null) {
            view.showError(Utils.getErrorMessageThrowable(throwable));
        }
    }

    /**
     * The first item serves as the total. Its count becomes the number of non-folder reports, and
     * it is flagged new when any counted report is unread. Example: reports of type X (read), type
     * X (unread) and a folder give X a count of 2 with the new flag, and give the first item a
     * count of 2 with the new flag.
     */
    private void calculateReportTypes(List<Report> reports) {
        this.types = new ArrayList<>();
        for (ReportType type : ReportType.values()) {
            if(type!= ReportType.FOLDER && type!= ReportType.TREND) {
                FilterItem filterItem = new FilterItem(type.getNameResId());
                filterItem.setUserData(type);
                filterItem.setIconRes(type.getIconRes());
                types.add(filterItem);
            }
        }
        int positionInList = 0;
        for (Report report : reports) {
            if(report.getType()!= ReportType.FOLDER) {
                positionInList++;
                for (FilterItem item : types) {
                    ReportType reportType = (ReportType) item.getUserData();
                    if (report.getType() == reportType) {
                        item.setCount(item.getCount() + 1);
                        if(!report.isRead()) {
                            item.setIsNew(true);
                            types.get(0).setIsNew(true);
                        }
                    }
                }
            }
        }

        types.get(0).setCount(positionInList);
        // The first enum constant is used only when nothing is selected yet, so a chosen type
        // survives reloads.
        if (currentReportType == null) currentReportType = ReportType.values()[0];
    }

    @Override
    public void setView(LinkedReportsView view) {
        this.view = view;
        // Clearing disposes the event subscription on detach. It is registered again only when a
        // view is attached and the composite is empty.
        if (view == null) subscriptions.clear();
        else if (subscriptions.size() == 0) registerEvents();
        // The cached list is applied even on detach; this keeps the held state current without
        // touching the view.
        List<Report> cached = MyApp.getApp().getDataManager().getMapLinkedReports().get(parentRepId);
        // Nothing cached for this parent (for example after a restart): load it instead.
        if (cached != null) handleReports(cached);
        else if (view != null) refresh();
    }

    public void updateView() {
        if (view != null && reportsToShow != null) {
            view.hideError();
            view.displayNoData(true, null, "");
            // An empty result still has its list set and shown, after the no-report state.
            if (reportsToShow.size() == 0) {
                view.displayNoReport();
            }
            view.setList(reportsToShow);
            view.showListToDisplay();
        }
    }

    private void filterReports() {
        reportsToShow.clear();
        if (allReports != null) {
            // ANY keeps every report; any other type keeps only exact matches, so reports without
            // a type appear only under ANY.
            if (currentReportType == ReportType.ANY) {
                for (Report rep : allReports) {
                    reportsToShow.add(rep);
                }
            } else {
                for (Report rep : allReports) {
                    if (rep.getType() != null && rep.getType().equals(currentReportType)) {
                        reportsToShow.add(rep);
                    }
                }
            }
        }
    }

    public void onClickReport(Report report) {
        if (view != null) {
            view.openReport(report.getRepid(), report.getTitle(), report.getType());
        }
    }

    private void setLoading(boolean loading) {
        if (view != null) {
            view.setLoading(loading);
        }
    }

    public void refresh() {
        setLoading(true);
        // The request runs on the io scheduler and results arrive on the main thread.
        // doOnTerminate turns the loading indicator off on both success and error.
        dataManager.getLinkedReports(parentRepId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnTerminate(() -> setLoading(false)).subscribe(this::handleReports, this::handleError);
    }

    public int getTitle() {
        // Falls back to the generic title when the selection is ANY or nothing is selected.
        if (currentReportType != null && currentReportType != ReportType.ANY) {
            return currentReportType.getNameResId();
        }
        return R.string.linked_reports;
    }
}
