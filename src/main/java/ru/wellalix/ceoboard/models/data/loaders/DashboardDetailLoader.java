/*
 * Emits the detail of one dashboard report. The copy rebuilt from the database comes first, if
 * there is one. Unless onlyFromDb is set, a fresh copy is then fetched from the server, saved, and
 * rebuilt from the database again. After a successful fetch, the read status is checked through
 * the data manager and the report is marked as downloaded. An EventUpdateListReports is posted on
 * the bus when updateList is set. Each emitted value is built by loadFromDatabase from the stored
 * detail, the report title and the KPI sections.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;

import java.sql.SQLException;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.ReportDetail;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.entity.kpi.DashboardReportDetail;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.events.EventUpdateListReports;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.utils.Utils;

public class DashboardDetailLoader implements ObservableOnSubscribe<DashboardReportDetail> {

    private User user = MyApp.getApp().getCurrentUser();
    private String repid;
    private boolean onlyFromDb = false;
    private DataManager dataManager;
    private boolean updateList;

    public DashboardDetailLoader(String repid, boolean forceLoad, DataManager dataManager, boolean onlyFromDb, boolean updateList) {
        this.repid = repid;
        this.dataManager = dataManager;
        this.onlyFromDb = onlyFromDb;
        this.updateList = updateList;
    }


    @Override
    public void subscribe(@NonNull ObservableEmitter<DashboardReportDetail> subscriber) throws Exception {
        // Stored data reaches the subscriber before the server request is made.
        DashboardReportDetail reportDetail = loadFromDatabase();
        if(reportDetail != null){
            subscriber.onNext(reportDetail);
        }

        if(!onlyFromDb) {
            // Order matters: the detail is saved before map reads it back, so the emitted value
            // reflects the database, including the title and sections. The read-status check runs
            // as its own subscription, and its errors are only logged and do not stop this chain.
            loadFromServer()
                    .doOnSuccess(response -> dataManager
                            .checkAndSetReadReportIfUpdate(repid, updateList)
                            .subscribe(s->{},
                                    t -> Utils.logException(this, t)))
                    .doOnSuccess(this::saveToDatabase)
                    .map(detail -> loadFromDatabase())
                    .doOnSuccess(details -> {
                            dataManager.setDownloadedReport(repid);
                if (updateList) {
                    dataManager.getRxBusSingleton().send(new EventUpdateListReports());
                }
            })
                    .subscribe(response -> {
                        subscriber.onNext(response);
                        subscriber.onComplete();
                    }, throwable -> {
                        Utils.logException(this, throwable);
                        // The error is forwarded only while the downstream is still subscribed.
                        if (!subscriber.isDisposed()) {
                            subscriber.onError(throwable);
                        }
                    });
        }
        subscriber.onComplete();
    }

    private void saveToDatabase(DashboardReportDetail reportDetail) {
        MyApp.getApp().getDataManager().getDatabase().saveReportDetails(reportDetail);
    }

    private Single<DashboardReportDetail> loadFromServer(){
        return Querys.createApi(user.getPassword(), user.getAddress()).
                getDashboardDetailApiResponse(repid).
                flatMap(dashboardDetailApiResponse -> {
                    // An empty detail list becomes an error, so the chain reaches the error
                    // handler instead of emitting nothing. Only the first detail is used.
                    if (dashboardDetailApiResponse.detailList.isEmpty()) {
                        throw new Exception();
                    }
                    return Single.just(dashboardDetailApiResponse.detailList.get(0));
                });
    }

    /**
     * Returns null when no detail is stored for repid, which subscribe treats as having no cached
     * copy.
     */
    private DashboardReportDetail loadFromDatabase() throws SQLException {
        ReportDetail rd = MyApp.getApp().getDataManager().getDatabase().getReportDetailById(repid);
        if(rd == null){
            return null;
        }

        DashboardReportDetail drd = new DashboardReportDetail();
        drd.setRepid(rd.getRepid());
        drd.setType(rd.getType());
        drd.setContent(rd.getContent());
        drd.setTimestamp(rd.getTimestamp());
        drd.setSparklineSectionIndexes(rd.getSparklineSectionIndexes());

        Report report = MyApp.getApp().getDataManager().getDatabase().getDatabaseHelper().getReportDao().queryForId(repid);
        // The report row for repid must exist, because its title is read without a null check.
        drd.setReportTitle(report.getTitle());

        List<KpiSection> sections = dataManager.loadKpiSectionsFromDatabase(repid);
        drd.setSections(sections);

        return drd;
    }
}
