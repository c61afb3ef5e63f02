/*
 * Builds the KPI detail for one report id, emitting the stored copy first and then a refreshed one
 * after a server fetch. The database copy is rebuilt from the stored ReportDetail, the Report
 * title, the chapters sorted by index and, for each sparkline index, one matching section. When
 * the fetch succeeds, the report is marked read through DataManager, saved, reread from the
 * database, recorded as downloaded and emitted, followed by completion. When the fetch fails, the
 * error is logged and passed to the subscriber, which may already hold the cached detail.
 */
package ru.wellalix.ceoboard.models.data.loaders;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;

import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.database.DatabaseHelper;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.ReportDetail;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiReportDetail;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.events.EventUpdateListReports;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.utils.Utils;

public class KpiDetailLoader  implements ObservableOnSubscribe<KpiReportDetail> {
    private String repid;
    /**
     * Read once from the application when the loader is created; its password and address build
     * the API client in loadFromServer.
     */
    private User user = MyApp.getApp().getCurrentUser();
    private DataManager dataManager;
    /**
     * Passed to checkAndSetReadReportIfUpdate and also decides whether EventUpdateListReports is
     * posted after a successful download.
     */
    private boolean updateList;

    public KpiDetailLoader(String repid, DataManager dataManager, boolean updateList) {
        this.repid = repid;
        this.dataManager = dataManager;
        this.updateList = updateList;
    }

    /**
     * Обработчик подписчика
     *
     * @param emitter поставщик событий
     */
    @Override
    public void subscribe(@NonNull ObservableEmitter<KpiReportDetail> emitter) throws Exception {
        // If nothing is stored for this id the result is null and the subscriber's first item
        // comes from the server instead.
        KpiReportDetail reportDetail = loadFromDatabase();
        if (reportDetail != null) {
            emitter.onNext(reportDetail);
        }

        //Загрузка отчета с сервера
        loadFromServer()
                //В случае успеха устанавливаем признак прочитанности отчета
                .doOnSuccess(response -> dataManager.checkAndSetReadReportIfUpdate(repid, updateList)
                        .subscribe(
                                (s) -> {},
                                (t) -> Utils.logException(this, t)
                        ))
                .doOnSuccess(this::saveToDatabase)
                .map(detail -> loadFromDatabase())
                .doOnSuccess(details -> {
                    // Runs after the result has been saved and rebuilt, so the report counts as
                    // downloaded only once its data is in the database.
                    dataManager.setDownloadedReport(repid);
                    if (updateList) {
                        dataManager.getRxBusSingleton().send(new EventUpdateListReports());
                    }
                })
                .subscribe(
                        response -> {
                            // The item emitted is the detail rebuilt from the database, not the
                            // server object, so cached and fresh items are built the same way.
                            emitter.onNext(response);
                            emitter.onComplete();

                        },
                        throwable -> {
                            Utils.logException(this, throwable);
                            // If the subscriber has already disposed, the error is only logged.
                            if (!emitter.isDisposed()) {
                                emitter.onError(throwable);
                            }
                        });
    }

    /**
     * Сохранение в БД
     */
    private void saveToDatabase(KpiReportDetail reportDetail) {
        // Goes through MyApp's DataManager rather than the one given to the constructor.
        MyApp.getApp().getDataManager().getDatabase().saveReportDetails(reportDetail);
    }

    /**
     * Загрузка отчета с сервера
     *
     * @return Single<KpiReportDetail>
     */
    private Single<KpiReportDetail> loadFromServer() {
        return Querys.createApi(user.getPassword(), user.getAddress(), JacksonConverterFactory.create())
                .getKpiReportDetail(repid)
                .flatMap(kpiDetailApiResponse -> {
                    // An empty detail list becomes a plain Exception and ends in the error branch
                    // of subscribe; otherwise only the first element is used.
                    if (kpiDetailApiResponse.detailList.isEmpty()) {
                        throw new Exception();
                    }
                    return Single.just(kpiDetailApiResponse.detailList.get(0));
                });
    }

    /**
     * Загрузка отчета из БД
     *
     * @return KpiReportDetail
     */
    private KpiReportDetail loadFromDatabase() throws SQLException {
        // A null here means nothing is stored for this id, and the method returns null.
        ReportDetail rd = MyApp.getApp().getDataManager().getDatabase().getReportDetailById(repid);
        KpiReportDetail detail;
        if (rd != null) {
            detail = new KpiReportDetail();
            detail.setRepid(rd.getRepid());
            detail.setType(rd.getType());
            detail.setContent(rd.getContent());
            detail.setTimestamp(rd.getTimestamp());
            detail.setSparklineSectionIndexes(rd.getSparklineSectionIndexes());

            DatabaseHelper databaseHelper = MyApp.getApp().getDataManager().getDatabase().getDatabaseHelper();
            // The title comes from the Report row with the same id as the detail.
            Report report = databaseHelper.getReportDao().queryForId(repid);
            detail.setReportTitle(report.getTitle());


            List<KpiChapter> chapters = databaseHelper.getKpiChapterDao().queryForEq("repid", rd.getRepid());
            // A LinkedHashMap keeps the order of the sparkline indexes; indexes [3, 1] give keys 3
            // then 1.
            Map<Integer, KpiSection> sectionMap = new LinkedHashMap<>();

            if (chapters != null && chapters.size() > 0) {
                // Sorts ascending by chapter index; chapters with indexes 2, 0, 1 end up as 0, 1,
                // 2.
                Collections.sort(chapters, (lhs, rhs) -> lhs.getIndex() - rhs.getIndex());

                Map<String, KpiChapter> chapterMap = new LinkedHashMap<>();
                for (KpiChapter chapter : chapters) {
                    // The chapter ids collected here limit the section query below to this
                    // report's chapters.
                    chapterMap.put(chapter.getId(), chapter);
                }
                if (detail.getSparklineSectionIndexes() != null && detail.getSparklineSectionIndexes().length > 0) {
                    for (int index : detail.getSparklineSectionIndexes()) {
                        // One query per sparkline index; when several sections match, only the
                        // first is kept, and an index with no match gets no entry.
                        List<KpiSection> sections = databaseHelper.getKpiSectionDao().queryBuilder().where()
                                .eq("repid", rd.getRepid())
                                .and()
                                .eq("index", index)
                                .and()
                                .in("chapterId", chapterMap.keySet())
                                .query();
                        if (sections != null && sections.size() > 0) {
                            sectionMap.put(index, sections.get(0));
                        }
                    }
                }
            }
            // With no chapters or no sparkline indexes the map stays empty, but it is always set,
            // so callers never get a null map.
            detail.setSectionsToDisplay(sectionMap);
            detail.setChapters(chapters);
        } else {
            detail = null;
        }

        return detail;
    }

}
