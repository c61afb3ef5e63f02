/*
 * Loads the report list through DataManager's reactive streams, keeps a title-sorted full list
 * plus a filtered list for the current report type or folder, and pushes results, search
 * suggestions and download progress to an AllReportsView that may be absent. Each load passes
 * through parserEntity for the loading state, drops non-data emissions and ends in handleReports.
 * When no folder is set, handleReports sorts and filters the list; when a folder is set, it loads
 * that folder again instead. A report id given to the constructor is opened once it appears in a
 * loaded list, waiting in mReportToOpen until setView if no view is attached. The canReloadData
 * flag makes reloadData and refresh return early while a bulk download runs.
 */
package ru.wellalix.ceoboard.ui.reports;

import com.lapism.searchview.adapter.SearchItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.EntityData;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.events.EventLoadPeoples;
import ru.wellalix.ceoboard.models.events.EventUpdateListReports;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class AllReportsPresenter extends BasePresenter<AllReportsView> {
    private DataManager dataManager;
    /**
     * Full list from the last root load, sorted by title, or the folder contents after
     * getDataByFolder. It is null until the first load, and updateView treats null as the signal
     * to fetch.
     */
    private List<Report> allReports;
    /**
     * Subset of allReports shown in the list: entries with no parent value for ANY, entries of the
     * chosen type otherwise, or title matches inside a folder.
     */
    private List<Report> reportsToShow;
    /**
     * Items picked from reportsToShow by downloadReports, kept so showReportsDownloading can mark
     * each one as in progress.
     */
    private List<Report> reportsToDownload;
    private List<SearchItem> searchItems;
    private ReportType currentReportType;
    private CompositeDisposable _subscriptions;
    /**
     * Held apart from _subscriptions so a new bulk download, or detaching the view, can cancel
     * just the running download.
     */
    private Disposable downloadReportsSubscription;

    /**
     * Preselected report found while no view was attached; setView opens it and then clears it.
     */
    private Report mReportToOpen;
    private String preselectedEntityId;

    /**
     * Empty means the root list. Once getDataByFolder sets it, handleReports and onResume load
     * that folder instead.
     */
    private String idFolder = "";
    private String searchText = "";

    /**
     * Set false when a bulk download is subscribed. Set back to true when it terminates or is
     * disposed, and whenever a report is opened.
     */
    private boolean canReloadData = true;

    /**
     * Registers for data events: EventUpdateListReports leads to reloadData, which also clears the
     * search text, and EventLoadPeoples leads to refresh. _subscriptions is passed to the
     * registration and is disposed in freeResources.
     */
    AllReportsPresenter() {
        dataManager = MyApp.getApp().getDataManager();
        reportsToShow = new ArrayList<>();
        reportsToDownload = new ArrayList<>();
        searchItems = new ArrayList<>();
        currentReportType = ReportType.ANY;
        _subscriptions = new CompositeDisposable();
        MyApp.getApp().getDataManager().registerSubscription(_subscriptions, (event) -> {
            if (event instanceof EventUpdateListReports) {
                reloadData();
            } else if (event instanceof EventLoadPeoples) {
                refresh();
            }
        });
    }

    /**
     * Same setup, plus an id that is opened automatically once a loaded list contains a report
     * whose repid equals it.
     */
    AllReportsPresenter(String reportId) {
        this();
        this.preselectedEntityId = reportId;
    }

    /**
     * Sorts the given list in place by title, so titles B, A, C become A, B, C before filtering
     * and display.
     */
    private void handleReports(List<Report> listDada) {
        if (idFolder.isEmpty()) {
            Collections.sort(listDada, (lhs, rhs) -> lhs.getTitle().compareTo(rhs.getTitle()));

            this.allReports = listDada;
            filterReports();
            updateView(searchText);
        } else {
            getDataByFolder(idFolder);
        }

        /** Если был передан reportId и был найден repid() */
        if (preselectedEntityId == null) return;

        // The id is looked up in the incoming list even when a folder is set. It is cleared after
        // the first match so later loads do not reopen the report; with no match it stays and is
        // checked on the next load.
        for (Report report : listDada) {
            if (report.getRepid().equals(preselectedEntityId)) {
                if (mView != null) {
                    onClickReport(report);
                } else {
                    mReportToOpen = report;
                }
                preselectedEntityId = null;
                return;
            }
        }
    }

    private void handleError(Throwable throwable) {
        Utils.logException(this, throwable);
        if (mView != null) {
            mView.showError(Utils.getErrorMessageThrowable(throwable));
        }
    }

    /**
     * Suggestions come from all reports for ANY, but only from the filtered list for a specific
     * type. The second field holds the localized type name, or is empty for an untyped report.
     */
    private void createSearch() {
        searchItems.clear();
        if (currentReportType == ReportType.ANY) {
            for (Report sr : allReports) {
                String date = "";
                if (sr.getType() != null) {
                    date = MyApp.getApp().getString(sr.getType().getNameResId());
                }
                SearchItem si = new SearchItem(sr.getTitle(), date, sr.getRepid());
                searchItems.add(si);
            }
        } else {
            for (Report sr : reportsToShow) {
                String date = "";
                if (sr.getType() != null) {
                    date = MyApp.getApp().getString(sr.getType().getNameResId());
                }
                SearchItem si = new SearchItem(sr.getTitle(), date, sr.getRepid());
                searchItems.add(si);
            }
        }

        if (mView != null) {
            mView.setSearchList(searchItems);
        }
    }

    /**
     * Attaching a view opens a report found while detached. Passing null cancels a running bulk
     * download, whose doOnDispose then re-enables reloads.
     */
    @Override
    public void setView(AllReportsView view) {
        mView = view;
        if (mView != null && mReportToOpen != null) {
            onClickReport(mReportToOpen);
            mReportToOpen = null;
        }

        if (mView == null && downloadReportsSubscription != null && !downloadReportsSubscription.isDisposed()) {
            downloadReportsSubscription.dispose();
        }
    }

    /**
     * Clears the search text and passes true to getReports only while a preselected id is still
     * pending.
     */
    void reloadData() {
        if (!canReloadData) return;

        searchText = "";
        boolean isUpdate = preselectedEntityId != null ? true : false;
        dataManager.getReports(isUpdate)
                .doOnNext(this::parserEntity)
                .filter(EntityData::isData)
                .map(entityData -> entityData.listEntity)
                .subscribe(this::handleReports,
                           this::handleError);

    }

    /**
     * With nothing loaded yet, this starts a load whose handleReports calls back here. Otherwise a
     * non-empty search shows the matches, an empty search shows reportsToShow, and the suggestions
     * are then rebuilt.
     */
    public void updateView(String searchText) {
        this.searchText = searchText;

        if (allReports == null) {
            dataManager.getReports(false)
                    .doOnNext(this::parserEntity)
                    .filter(EntityData::isData)
                    .map(entityData -> entityData.listEntity)
                    .subscribe(this::handleReports,
                               this::handleError);
        } else {
            if (mView != null) {
                if (!searchText.isEmpty()) {
                    applySearch(searchText);
                } else if (reportsToShow != null) {
                        mView.hideError();
                        mView.displayNoData(true, null,"");
                        if (reportsToShow.size() == 0) {
                            mView.displayNoReport();
                        }
                        mView.setList(reportsToShow);
                }

                if (searchItems != null) {
                    mView.setSearchList(searchItems);
                }
                createSearch();
            }
        }
    }

    /**
     * Установка типа фильтра
     */
    void setReportType(ReportType type) {
        // FOLDER is never applied as a filter, and choosing the current type again does nothing.
        // Any other type refilters and redisplays the list with the current search text.
        if (type == ReportType.FOLDER || currentReportType == type) return;
        currentReportType = type;
        if (currentReportType != null) mView.setTitle(currentReportType.getNameResId());
        filterReports();
        updateView(searchText);
        setLoading(false);
    }

    /**
     * Case-insensitive substring match on titles, so "sal" matches "Sales Q1". For ANY it searches
     * every loaded report, including ones with a parent; for a specific type, or before anything
     * is loaded, it searches only reportsToShow.
     */
    private void applySearch(String text) {
        String search = text.toLowerCase();
        List<Report> searchResults = new ArrayList<>();

        if (allReports == null || currentReportType != ReportType.ANY) {
            if (reportsToShow == null) return;
            for (Report report : reportsToShow) {
                if (!report.getTitle().toLowerCase().contains(search)) continue;
                searchResults.add(report);
            }
            if (mView != null) mView.showSearchResults(searchResults);
            return;
        }

        for (Report report : allReports) {
            if (!report.getTitle().toLowerCase().contains(search)) continue;
            searchResults.add(report);
        }
        if (mView != null) mView.showSearchResults(searchResults);
    }

    /**
     * ANY keeps reports whose parent is null or empty. A type filter keeps reports of exactly that
     * type regardless of parent and skips untyped ones.
     */
    private void filterReports() {
        reportsToShow.clear();

        if (allReports == null) return;

        if (currentReportType == ReportType.ANY) {
            for (Report report: allReports) {
                if (report.getParent() != null && report.getParent().isEmpty()) {
                    reportsToShow.add(report);
                } else if (report.getParent() == null) {
                    reportsToShow.add(report);
                }
            }
        } else {
            for (Report report : allReports) {
                if (report.getType() == null || !report.getType().equals(currentReportType)) continue;
                reportsToShow.add(report);
            }
        }
    }

    /**
     * Opening a report re-enables reloads even if a bulk download is still running.
     */
    void onClickReport(Report report) {
        canReloadData = true;
        if (mView != null) {
            mView.openReport(report.getRepid(), report.getTitle(), report.getType());
        }
    }

    void onClickDownloadReport(Report report) {
        downloadReport(report);
    }

    void onClickDownloadAllReports() {
        downloadReports();
    }

    /**
     * Marks the report read through the data manager on an io thread. Success needs no UI change;
     * on failure the view is told which report failed.
     */
    void onClickReadReport(Report report) {
        _subscriptions.add(dataManager.readReport(report)
                                   .subscribeOn(Schedulers.io())
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .subscribe(res -> {
                                   }, throwable -> {
                                       if (mView != null) {
                                           mView.readReportError(report);
                                       }
                                       Utils.logException(this, throwable);
                                   }));
    }

    /**
     * Cancels any earlier bulk download first. Only items in the current reportsToShow that are
     * not yet downloaded and are not folders are queued; the second field of each emission is the
     * finished report handed to the view.
     */
    private void downloadReports() {
        if (downloadReportsSubscription != null && !downloadReportsSubscription.isDisposed()) {
            downloadReportsSubscription.dispose();
        }

        reportsToDownload.clear();
        for (Report item : reportsToShow) {
            if (!item.isDownloaded() && item.getType() != ReportType.FOLDER) {
                reportsToDownload.add(item);
            }
        }

        downloadReportsSubscription =
                dataManager.downloadReports(reportsToDownload)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(disposable -> {
                            // From here until termination or dispose, reloadData and refresh
                            // return early.
                            canReloadData = false;
                            if (mView != null) showReportsDownloading();
                        })
                        .doOnDispose(() -> canReloadData = true)
                        .doOnTerminate(() -> {
                            canReloadData = true;
                            setLoading(false);
                        })
                        .subscribe(response -> {
                            if (mView != null) {
                                mView.showReportDownloaded(response.second);
                            }
                        }, t -> {
                            if (mView != null) {
                                mView.showReportsDownloadingError();
                            }
                            Utils.logException(this, t);
                        });
    }

    /**
     * Single downloads are tracked in _subscriptions, so freeResources cancels them but
     * setView(null) does not.
     */
    private void downloadReport(Report report) {
        _subscriptions.add(dataManager.downloadReport(report)
                                   .subscribeOn(Schedulers.io())
                                   .observeOn(AndroidSchedulers.mainThread())
                                   .doOnSubscribe(
                                           disposable -> {
                                               if (mView != null) {
                                                   mView.showReportDownloading(
                                                           report);
                                               }
                                           })
                                   .subscribe(response -> {
                                       if (mView != null) {
                                           mView.showReportDownloaded(report);
                                       }
                                   }, t -> {
                                       if (mView != null) {
                                           mView.showReportDownloadingError(report);
                                       }
                                       Utils.logException(this, t);
                                   }));
    }

    /**
     * Callers check mView before calling this.
     */
    private void showReportsDownloading() {
        for (Report report : reportsToDownload) {
            mView.showReportDownloading(report);
        }
    }

    private void setLoading(boolean flag) {
        if (mView != null) {mView.setLoading(flag);}
    }

    /**
     * Same pipeline as reloadData, but always passes true to getReports and keeps the current
     * search text.
     */
    public void refresh() {
        if (!canReloadData) return;

        dataManager.getReports(true)
                .doOnNext(this::parserEntity)
                .filter(EntityData::isData)
                .map(entityData -> entityData.listEntity)
                .subscribe(this::handleReports,
                           this::handleError);
    }

    /**
     * Non-data emissions carry only the loading flag, which is forwarded to the view. Data
     * emissions pass through unchanged and are selected by the filter that follows.
     */
    private void parserEntity(EntityData<Report> listEntityData) {
        if (!listEntityData.isData()) {
            setLoading(listEntityData.isLoading);
        }
    }

    /**
     * Once disposed, a CompositeDisposable disposes anything added later, so read or download
     * streams started after this are cancelled immediately.
     */
    @Override
    public void freeResources() {
        super.freeResources();
        if (_subscriptions != null && !_subscriptions.isDisposed()) {
            _subscriptions.dispose();
        }
    }

    /**
     * Only an open folder is reloaded here; the root list is not.
     */
    public void onResume() {
        if (!idFolder.isEmpty()) {
            getDataByFolder(idFolder);
        }
    }

    /**
     * Falls back to the "any" title string when no type is set.
     */
    public int getTitle() {
        return currentReportType == null ? R.string.report_type_any : currentReportType.getNameResId();
    }

    /**
     * Remembers the folder so later loads and onResume stay in it, then replaces both lists with
     * the folder items without any type filter. An active search is reapplied through
     * searchInFolder; otherwise the whole folder list is shown. On error the loading indicator is
     * also cleared.
     */
    public void getDataByFolder(String idFolder) {
        this.idFolder = idFolder;
        MyApp.getApp().getDataManager().getReportsByFolder(idFolder).
                doOnNext(this::parserEntity)
                .filter(EntityData::isData)
                .map(entityData -> entityData.listEntity)
                .subscribe(list -> {
                    allReports = list;
                    reportsToShow = new ArrayList<>(list);
                    if (!searchText.isEmpty()) {
                        searchInFolder(searchText);
                    } else  if (mView != null) {
                        mView.setList(list);
                    }
                }, e -> {
                    setLoading(false);
                    handleError(e);
                });
    }

    /**
     * Case-insensitive title match over allReports, written into reportsToShow. With nothing
     * loaded, reportsToShow is left empty and the view is not touched.
     */
    public void searchInFolder(String newText) {
        searchText = newText;
        reportsToShow.clear();
        String search = newText.toLowerCase();

        if (allReports == null) return;
        for (Report report : allReports) {
            if (report.getTitle().toLowerCase().contains(search)) {
                reportsToShow.add(report);
            }
        }
        if (mView != null) mView.setList(reportsToShow);
        if (mView != null) mView.setLoading(false);
    }

}
