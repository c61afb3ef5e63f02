/*
 * Keeps monitors in the local ORMLite database and serves them as RxJava streams, refreshing them
 * from the network API when needed. A network load passes through getSaveMonitorFlatMapFunction.
 * It flattens the monitor tree into per-table lists, links each row to its parent and queues the
 * save helpers, which run one after another so old rows are cleared before new ones are written.
 * getMonitor builds every result it emits from database queries: the monitor, its children, pages,
 * sections, reports and then the data for each report type. It also stamps each successful network
 * save and publishes loaded pages to a relay that getCachedMonitorPageById reads, while a second
 * relay carries the report filter.
 */
package ru.wellalix.ceoboard.models.data.repositories;

import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;

import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.database.DatabaseHelper;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.models.entity.monitor.Monitor;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorChildren;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPage;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorPoint;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorReport;
import ru.wellalix.ceoboard.models.entity.monitor.MonitorSection;
import ru.wellalix.ceoboard.models.entity.monitor.PanelResultsMonitorPreview;
import ru.wellalix.ceoboard.models.entity.monitor.TrendMonitorPreview;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.utils.Utils;

/**
 * Репозиторий работы с мониторингами
 */
public class MonitorRepository {
    /** Значение фильтра по умолчанию: без фильтрации*/
    public static final int NO_FILTER = -1;
    /** Идентификатор ответа предусматривает источником данных сеть*/
    public static final int SOURCE_DATA_INTERNET = 1;
    /** Идентификатор ответа предусматривает источником данных БД*/
    public static final int SOURCE_DATA_DATABASE = 2;

    /** Интервал обновления мониторинга из сети = 2 минуты */
    public static final long MONITOR_UPDATING_DELAY = 2 * 60 * 1000;

    /**
     * Current report result filter. BehaviorRelay replays the latest value to new subscribers, so
     * getReportFilter starts with NO_FILTER until pushNewFilter is called.
     */
    private BehaviorRelay<Integer> reportItemResultFilter = BehaviorRelay.createDefault(NO_FILTER);
    /**
     * Maps a monitor id to the pages last loaded by getMonitor. The same HashMap instance is
     * changed and pushed again, so each subscriber of getCachedMonitorPageById receives the whole
     * map again after every load.
     */
    private BehaviorRelay<Map<String, List<MonitorPage>>> cachedMonitorPagesSubject = BehaviorRelay.createDefault(new HashMap<>());
    /**
     * Maps a monitor id to the System.currentTimeMillis() of its last successful network save. It
     * is held only in memory, so a new repository instance has no entries and its first non-forced
     * getMonitor call goes to the network.
     */
    private Map<String, Long> monitorUpdatingDelay = new HashMap<>();
    private DatabaseHelper databaseHelper;

    public MonitorRepository(DatabaseHelper databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    /**
     * Метод сохранения монитора в БД
     */
    public Single<List<Dao.CreateOrUpdateStatus>> saveMonitor(Monitor monitor){
        return Single.create(e -> {
            List<Dao.CreateOrUpdateStatus> results = new ArrayList<>();
            // Clears the monitor's previous tree before the row is written. Sections of every
            // stored page go first, found by monitorPageId, and then the pages themselves.
            // Sections must go first because finding them needs the page ids that the page delete
            // removes.
            List<MonitorPage> monitorPageList = databaseHelper.getMonitorPageDao().queryForEq("monitorId", monitor.getId());
            for (MonitorPage monitorPage : monitorPageList) {
                DeleteBuilder<MonitorSection, String> deleteBuilder = databaseHelper.getMonitorSectionDao().deleteBuilder();
                deleteBuilder.where().eq("monitorPageId", monitorPage.getId());
                deleteBuilder.delete();
            }
            databaseHelper.getMonitorPageDao().delete(monitorPageList);
            // The result holds exactly one status, from the monitor row. The other save helpers
            // then refill the cleared tables.
            results.add(databaseHelper.getMonitorDao().createOrUpdate(monitor));
            e.onSuccess(results);
        });
    }

    /**
     * Получение отчета по мониторингу
     */
    public Single<MonitorReport> getMonitorReport(String repid){
        // Looks the report up by primary key. A missing report ends in NoSuchElementException,
        // because an RxJava 2 Single cannot emit null.
        return Single.create(e -> {
            MonitorReport report = databaseHelper.getMonitorReportDao().queryForId(repid);
            if (report != null) {
                e.onSuccess(report);
            } else {
                e.onError(new NoSuchElementException());
            }
        });
    }

    /**
     * Метод получения заданного мониторинга
     */
    public Observable<Pair<Integer, Monitor>> getMonitor(String monitorId, boolean forceUpdate){
        // This is not a database read. It is a ready-made status with both flags set, which only
        // triggers the downstream queries and so yields type 1.
        Single<List<Dao.CreateOrUpdateStatus>> databaseSingle = Observable.just(new Dao.CreateOrUpdateStatus(true, true, 0)).toList();
        // Fetches the monitor over the API using the current user's password and address.
        Single<List<Dao.CreateOrUpdateStatus>> networkObservable = Querys.createApi(MyApp.getApp().getCurrentUser().getPassword(),
                MyApp.getApp().getCurrentUser().getAddress(), JacksonConverterFactory.create())
                .getMonitor("root".equals(monitorId) ? "" : monitorId).map(monitor -> {
                    // The id root is sent as an empty string and then stored back under root, so
                    // later database lookups by root find the fetched monitor.
                    if ("root".equals(monitorId)) {
                        monitor.setId("root");
                    }
                    return monitor;
                })
                .flatMap(getSaveMonitorFlatMapFunction())
                .<List<Dao.CreateOrUpdateStatus>>doOnSuccess(createOrUpdateStatuses -> {
                    // The load time is stamped only after the whole save chain succeeds. On
                    // failure, onErrorReturn below handles the error without a stamp, so the next
                    // non-forced call tries the network again.
                    Long l = monitorUpdatingDelay.put(monitorId, System.currentTimeMillis());
                })
                .onErrorReturn(throwable -> {
                    // Any failure becomes a one-element status list, so the stream still goes on
                    // to read the database. An IOException gives created false and updated false,
                    // which the flatMap below turns into type 2. Any other error gives created
                    // true and so type 1.
                    Utils.logException(this, throwable);
                    return Observable.just(new Dao.CreateOrUpdateStatus(!(throwable instanceof IOException), false, 0))
                            .toList().blockingGet();
                });

        Observable<List<Dao.CreateOrUpdateStatus>> observableToSubscribe;
        // forceUpdate skips both the database-first emission and the freshness check. The caller
        // gets one pair, read back after the network save or after the error fallback.
        if (forceUpdate) {
            observableToSubscribe = networkObservable.toObservable();
        } else {
            // Data loaded from the network recently enough is taken from the database only
            if (monitorUpdatingDelay.containsKey(monitorId)
                    && System.currentTimeMillis() - monitorUpdatingDelay.get(monitorId) <= MONITOR_UPDATING_DELAY) {
                // Example: with a stamp at t, a call at t + 90 000 ms is within the 120 000 ms of
                // MONITOR_UPDATING_DELAY, so only stored data is read. A call at t + 150 000 ms
                // uses both sources.
                observableToSubscribe = databaseSingle.toObservable();
            } else {
                // concat subscribes to the network Single only after the database one has
                // succeeded. The caller therefore first gets the stored monitor and then the one
                // read back after the network save.
                observableToSubscribe = Single.concat(databaseSingle, networkObservable).toObservable();
            }
        }

        return observableToSubscribe
                .<Pair<Integer, Monitor>> flatMap(new Function<List<Dao.CreateOrUpdateStatus>, Observable<Pair<Integer, Monitor>>>() {
                    @Override
                    public Observable<Pair<Integer, Monitor>> apply(@NonNull List<Dao.CreateOrUpdateStatus> createOrUpdateStatuses) throws Exception {
                        // type is 2 only when the list holds a single status with neither flag
                        // set, which is what the IOException fallback builds; otherwise it is 1.
                        // These values equal SOURCE_DATA_INTERNET and SOURCE_DATA_DATABASE.
                        Integer type = 1;
                        if (createOrUpdateStatuses.size() == 1 && !createOrUpdateStatuses.get(0).isCreated() && !createOrUpdateStatuses.get(0).isUpdated()) {
                            type = 2;
                        }
                        // Whatever the source, the monitor is read from the database by id. It is
                        // null when nothing was ever stored, for example after a failed first
                        // load. Every later step then passes the pair through unchanged.
                        Monitor monitor = databaseHelper.getMonitorDao().queryForId(monitorId);
                        return Observable.just(new Pair<>(type, monitor));
                    }
                })
                .map(monitorData -> {
                    Monitor monitor = monitorData.second;
                    if (monitor != null) {
                        // Children, pages, sections and reports are attached one level per stage.
                        // Each stage queries by the parent id that the stage before it set.
                        monitor.setChildren(databaseHelper.getMonitorChildrenDao().queryForEq("monitorId", monitor.getId()));
                    }

                    return monitorData;
                })
                .map(monitorData -> {
                    Monitor monitor = monitorData.second;
                    if (monitor != null) {
                        monitor.setPages(databaseHelper.getMonitorPageDao().queryForEq("monitorId", monitor.getId()));
                    }

                    return monitorData;
                })
                .map(monitorData -> {
                    Monitor monitor = monitorData.second;
                    if (monitor != null) {
                        for (int i = 0; i < monitor.getPages().size(); i++) {
                            MonitorPage monitorPage = monitor.getPages().get(i);
                            // An untitled page gets the default title from resources, numbered
                            // from 1, so the first page gets argument 1. The title is set only on
                            // the returned object and is not saved.
                            if (monitorPage.getTitle() == null || monitorPage.getTitle().isEmpty()) {
                                monitorPage.setTitle(MyApp.getApp().getString(R.string.monitor_page_title_default,
                                        i + 1));
                            }
                            monitorPage.setSections(
                                    databaseHelper.getMonitorSectionDao().queryForEq("monitorPageId",
                                            monitorPage.getId()));
                        }
                    }

                    return monitorData;
                })
                .map(monitorData -> {
                    Monitor monitor = monitorData.second;
                    if (monitor != null) {
                        for (MonitorPage monitorPage : monitor.getPages()) {
                            // A page without a sections list contributes no reports.
                            if (monitorPage.getSections() == null) {
                                continue;
                            }

                            for (MonitorSection monitorSection : monitorPage.getSections()) {
                                // Reports are found by the section's id, which is the random UUID
                                // given to the section when it was saved.
                                monitorSection.setReports(
                                        databaseHelper.getMonitorReportDao().queryForEq("monitorSectionId",
                                                monitorSection.getId()));
                            }
                        }
                    }

                    return monitorData;
                })
                .map(getFillReportDataFunction())
                .distinct()
                .doOnNext(integerMonitorPair -> {
                    // The distinct step before this drops a pair that equals one already emitted,
                    // using Pair.equals and therefore Monitor's own equality. After it, the pages
                    // are published under the monitor id. A null monitor leaves the cache
                    // unchanged.
                    Monitor monitor = integerMonitorPair.second;
                    if (monitor != null) {
                        Map<String, List<MonitorPage>> monitorPagesMap = cachedMonitorPagesSubject.getValue();
                        // Replaces any earlier page list for this monitor, then accepts the same
                        // map again so the relay emits to getCachedMonitorPageById subscribers.
                        monitorPagesMap.put(monitorId, monitor.getPages());
                        cachedMonitorPagesSubject.accept(monitorPagesMap);
                    }
                });
    }

    /**
     * Метод для получения заданной страницы мониторинга из кэша
     */
    public Observable<MonitorPage> getCachedMonitorPageById(String monitorId, String monitorPageId) {
        // Emits the page on subscription and again after each getMonitor load, as long as the
        // monitor's list holds a page with that id. A monitor that was never loaded maps to an
        // empty list and so emits nothing. Page ids are new UUIDs after every network save, so an
        // id taken from an earlier load matches nothing once the monitor is refreshed from the
        // network.
        return cachedMonitorPagesSubject.hide()
                .map(monitorPagesMap -> {
                    if (!monitorPagesMap.containsKey(monitorId)) {
                        return new ArrayList<MonitorPage>();
                    } else {
                        return monitorPagesMap.get(monitorId);
                    }
                })
                .flatMap(new Function<List<MonitorPage>, ObservableSource<MonitorPage>>() {
                    @Override
                    public ObservableSource<MonitorPage> apply(@NonNull List<MonitorPage> monitorPageList) throws Exception {
                        return Observable.fromIterable(monitorPageList)
                                .filter(monitorPage -> monitorPage.getId().equals(monitorPageId));
                    }
                });
    }

    /**
     * Replays the latest filter first. hide stops subscribers from pushing values into the relay
     * themselves.
     */
    public Observable<Integer> getReportFilter() {
        return reportItemResultFilter.hide();
    }

    /**
     * Every subscriber of getReportFilter receives the value, even one equal to the current
     * filter, because BehaviorRelay does not filter out repeats.
     */
    public void pushNewFilter(Integer filter){
        reportItemResultFilter.accept(filter);
    }

    /**
     * Replaces all children of one monitor: it deletes by the monitorId of the first item, then
     * calls createOrUpdate for each item. The list must be non-empty and all items must share one
     * monitorId. getSaveMonitorFlatMapFunction ensures this by setting that id and adding this
     * save only for a non-empty list. The delete count is passed on but ignored by flatMap.
     */
    private Single<List<Dao.CreateOrUpdateStatus>> saveMonitorChildrenList(List<MonitorChildren> monitorChildrenList) {
        return Single.create((SingleOnSubscribe<Integer>) e -> {
            DeleteBuilder<MonitorChildren, String> deleteBuilder =
                    databaseHelper.getMonitorChildrenDao().deleteBuilder();
            deleteBuilder.where().eq("monitorId", monitorChildrenList.get(0).getMonitorId());
            e.onSuccess(deleteBuilder.delete());
        }).flatMap(o -> Observable.fromIterable(monitorChildrenList)
                .map(monitorChildren -> databaseHelper.getMonitorChildrenDao()
                        .createOrUpdate(monitorChildren)).toList());
    }

    /**
     * Uses the same delete-then-insert pattern, keyed by the first page's monitorId. In the save
     * chain, saveMonitor runs first and has already removed the pages with this monitorId.
     */
    private Single<List<Dao.CreateOrUpdateStatus>> saveMonitorPageList(List<MonitorPage> monitorPageList) {
        return Single.create((SingleOnSubscribe<Integer>) e -> {
            DeleteBuilder<MonitorPage, String> deleteBuilder = databaseHelper
                    .getMonitorPageDao().deleteBuilder();
            deleteBuilder.where().eq("monitorId", monitorPageList.get(0).getMonitorId());
            e.onSuccess(deleteBuilder.delete());
        }).flatMap(o -> Observable.fromIterable(monitorPageList)
                .map(monitorPage -> databaseHelper.getMonitorPageDao()
                        .createOrUpdate(monitorPage)).toList());
    }

    /**
     * Deletes every stored section under any page that the incoming sections point to, then
     * inserts the sections. The page ids go into a set, so several sections of one page give a
     * single IN entry.
     */
    private Single<List<Dao.CreateOrUpdateStatus>> saveMonitorSectionList(List<MonitorSection> monitorSectionList) {
        return Single.create((SingleOnSubscribe<Integer>) e -> {
            Set<String> pagesId = new HashSet<>();
            DeleteBuilder<MonitorSection, String> deleteBuilder = databaseHelper
                    .getMonitorSectionDao().deleteBuilder();
            for (MonitorSection monitorSection : monitorSectionList) {
                pagesId.add(monitorSection.getMonitorPageId());
            }
            deleteBuilder.where().in("monitorPageId", pagesId);
            e.onSuccess(deleteBuilder.delete());
        }).flatMap(integer -> Observable.fromIterable(monitorSectionList)
                .map(monitorSection -> databaseHelper.getMonitorSectionDao()
                        .createOrUpdate(monitorSection)).toList());
    }

    /**
     * Collects the section ids of the incoming reports and finds the reports already stored in
     * those sections. It removes those reports and the data stored under their repids, then
     * inserts the new reports. The row counts deleted from all tables are summed and passed on,
     * but flatMap ignores the sum.
     */
    private Single<List<Dao.CreateOrUpdateStatus>> saveMonitorReportList(List<MonitorReport> monitorReportList) {
        return Single.create((SingleOnSubscribe<Integer>) e -> {
            Set<String> sectionsId = new HashSet<>();
            Set<String> repsId = new HashSet<>();
            Set<String> repsIdWithPrefix = new HashSet<>();
            DeleteBuilder<MonitorReport, String> deleteMonitorReportsBuilder = databaseHelper
                    .getMonitorReportDao().deleteBuilder();

            DeleteBuilder<TrendMonitorPreview, String> deleteTrendMonitorPreviewBuilder = databaseHelper
                    .getTrendMonitorPreviewDao().deleteBuilder();

            DeleteBuilder<MonitorPoint, String> deleteMonitorPointBuilder = databaseHelper
                    .getMonitorPointsDao().deleteBuilder();

            DeleteBuilder<KpiSection, String> deleteKpiSectionBuilder = databaseHelper
                    .getKpiSectionDao().deleteBuilder();

            DeleteBuilder<KpiPoint, String> deleteKpiPointsBuilder = databaseHelper
                    .getKpiPointDao().deleteBuilder();

            DeleteBuilder<KpiSeries, String> deleteKpiSeriesBuilder = databaseHelper
                    .getKpiSeriesDao().deleteBuilder();

            DeleteBuilder<KpiValue, String> deleteKpiValuesBuilder = databaseHelper
                    .getKpiValueDao().deleteBuilder();

            DeleteBuilder<RatingChapter, String> deleteRatingChapterBuilder = databaseHelper
                    .getRatingChapterDao().deleteBuilder();

            DeleteBuilder<PanelResultsMonitorPreview, String> deletePanelResultsMonitorPreview = databaseHelper
                    .getPanelResultsMonitorPreview().deleteBuilder();


            QueryBuilder<MonitorReport, String> queryBuilder = databaseHelper
                    .getMonitorReportDao().queryBuilder();
            for (MonitorReport monitorReport : monitorReportList) {
                sectionsId.add(monitorReport.getMonitorSectionId());
            }
            deleteMonitorReportsBuilder.where().in("monitorSectionId", sectionsId);
            queryBuilder.where().in("monitorSectionId", sectionsId);
            // This query must run before the deletes below, because the stored report rows are the
            // only source of the repids to clean up.
            List<MonitorReport> reportsForDelete = queryBuilder.query();
            for (MonitorReport report : reportsForDelete) {
                repsId.add(report.getRepid());
                // KPI and rating rows are stored under the repid with a monitor prefix, as
                // getSaveMonitorFlatMapFunction sets them. Trend previews, trend points and panel
                // previews keep the plain repid. Example: repid r1 is matched as r1 in the first
                // group and as monitorr1 in the second.
                repsIdWithPrefix.add("monitor" + report.getRepid());
            }

            deleteTrendMonitorPreviewBuilder.where().in("repId", repsId);
            deleteMonitorPointBuilder.where().in("repId", repsId);
            deleteKpiSectionBuilder.where().in("repId", repsIdWithPrefix);
            deleteKpiPointsBuilder.where().in("repId", repsIdWithPrefix);
            deleteKpiSeriesBuilder.where().in("repId", repsIdWithPrefix);
            deleteKpiValuesBuilder.where().in("repId", repsIdWithPrefix);
            deleteRatingChapterBuilder.where().in("repId", repsIdWithPrefix);
            deletePanelResultsMonitorPreview.where().in("repId", repsId);

            int result = 0;

            result = result + deleteTrendMonitorPreviewBuilder.delete();
            result = result + deleteMonitorPointBuilder.delete();
            result = result + deleteMonitorReportsBuilder.delete();
            result = result + deleteKpiSectionBuilder.delete();
            result = result + deleteKpiPointsBuilder.delete();
            result = result + deleteKpiSeriesBuilder.delete();
            result = result + deleteKpiValuesBuilder.delete();
            result = result + deleteRatingChapterBuilder.delete();

            e.onSuccess(result + deletePanelResultsMonitorPreview.delete());
        }).flatMap(integer -> Observable.fromIterable(monitorReportList)
                .map(monitorReport -> databaseHelper.getMonitorReportDao()
                        .createOrUpdate(monitorReport)).toList());
    }

    /**
     * Returns every stored child row of every monitor, with no filter by monitor.
     */
    public Single<List<MonitorChildren>> getMonitorsChildren(){
        return Single.create(e -> {
            e.onSuccess(databaseHelper.getMonitorChildrenDao().queryForAll());
        });
    }

    /**
     * Inside one transaction, for each section, removes the KPI section, point, series and value
     * rows stored under its repid. It then writes the section and its nested points, series and
     * values. If any statement throws, callInTransaction rolls back and the exception reaches the
     * Single as an error.
     */
    private Single<List<Dao.CreateOrUpdateStatus>> saveKpiSectionOfMonitorList(List<KpiSection> sections) {
        return Observable.<Dao.CreateOrUpdateStatus>create(e -> {
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), () -> {
                for (KpiSection section : sections) {
                    DeleteBuilder<KpiSection, String> deleteKpiSectionBuilder = databaseHelper
                            .getKpiSectionDao().deleteBuilder();
                    deleteKpiSectionBuilder.where().eq("repid", section.getRepid());
                    deleteKpiSectionBuilder.delete();

                    DeleteBuilder<KpiPoint, String> deleteKpiPointsBuilder = databaseHelper
                            .getKpiPointDao().deleteBuilder();
                    deleteKpiPointsBuilder.where().eq("repid", section.getRepid());
                    deleteKpiPointsBuilder.delete();

                    DeleteBuilder<KpiSeries, String> deleteKpiSeriesBuilder = databaseHelper
                            .getKpiSeriesDao().deleteBuilder();
                    deleteKpiSeriesBuilder.where().eq("repid", section.getRepid());
                    deleteKpiSeriesBuilder.delete();

                    DeleteBuilder<KpiValue, String> deleteKpiValuesBuilder = databaseHelper
                            .getKpiValueDao().deleteBuilder();
                    deleteKpiValuesBuilder.where().eq("repid", section.getRepid());
                    deleteKpiValuesBuilder.delete();

                    e.onNext(databaseHelper.getKpiSectionDao().createOrUpdate(section));
                    List<KpiPoint> points = section.getPoints();
                    if (points != null) {
                        for (KpiPoint point : points) {
                            // Each child id gets the monitor prefix, and each child receives the
                            // section's repid and id so fillKpiSectionData can find it by them.
                            // Example: point p1 in section r1s1 with repid monitorr1 is stored as
                            // monitorp1.
                            point.setId("monitor" + point.getId());
                            point.setRepid(section.getRepid());
                            point.setSectionId(section.getId());
                            e.onNext(databaseHelper.getKpiPointDao().createOrUpdate(point));
                        }
                    }
                    List<KpiSeries> seriesList = section.getSeriesList();
                    if (seriesList != null) {
                        for (KpiSeries series : seriesList) {
                            series.setId("monitor" + series.getId());
                            series.setRepid(section.getRepid());
                            series.setSectionId(section.getId());
                            // An empty or missing series color falls back to grey.
                            if (series.getColor() == null || series.getColor().isEmpty()) {
                                series.setColor("#9A9A9A");
                            }
                            e.onNext(databaseHelper.getKpiSeriesDao().createOrUpdate(series));

                            List<KpiValue> values = series.getValues();
                            if (values != null) {
                                for (KpiValue value : values) {
                                    value.setId("monitor" + value.getId());
                                    value.setRepid(section.getRepid());
                                    value.setSectionId(section.getId());
                                    // seriesId is read after the series id was prefixed above, so
                                    // it matches the stored series row.
                                    value.setSeriesId(series.getId());
                                    e.onNext(databaseHelper.getKpiValueDao().createOrUpdate(value));
                                }
                            }
                        }
                    }
                    e.onComplete();
                }

                return null;
            });
        }).toList();
    }

    /**
     * Writes the chapters in one transaction. Their ids and prefixed repids were set by
     * getSaveMonitorFlatMapFunction, and old chapters are removed in saveMonitorReportList.
     */
    private Single<List<Dao.CreateOrUpdateStatus>> saveRatingChaptersOfMonitorList(List<RatingChapter> chapters) {
        return Observable.<Dao.CreateOrUpdateStatus>create(e -> {
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), () -> {
                for (RatingChapter c : chapters) {
                    e.onNext(databaseHelper.getRatingChapterDao().createOrUpdate(c));
                }

                e.onComplete();
                return null;
            });
        }).toList();
    }

    /**
     * Uses the same transactional pattern for panel previews, which are stored under the plain
     * repid. There is no delete here; old rows are removed in saveMonitorReportList or overwritten
     * by createOrUpdate with the same id.
     */
    private Single<List<Dao.CreateOrUpdateStatus>> savePanelResultsOfMonitorList(List<PanelResultsMonitorPreview> panelResultsMonitorPreviews) {
        return Observable.<Dao.CreateOrUpdateStatus>create(e -> {
            TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), () -> {
                for (PanelResultsMonitorPreview c : panelResultsMonitorPreviews) {
                    e.onNext(databaseHelper.getPanelResultsMonitorPreview().createOrUpdate(c));
                }

                e.onComplete();
                return null;
            });
        }).toList();
    }

    /**
     * Uses the same pattern for trend previews. The list returned from the transaction is not
     * used; only the emitted statuses reach the result.
     */
    private Single<List<Dao.CreateOrUpdateStatus>> saveTrendPreviewOfMonitor(List<TrendMonitorPreview> trendMonitorPreviews) {
        return Observable.<Dao.CreateOrUpdateStatus>create(e -> {
                List tm = TransactionManager.callInTransaction(databaseHelper.getConnectionSource(), () -> {
                        for (TrendMonitorPreview c : trendMonitorPreviews) {
                                e.onNext(databaseHelper.getTrendMonitorPreviewDao().createOrUpdate(c));
                            }
                        e.onComplete();
                        return trendMonitorPreviews;
                    });
            }).toList();
    }

    /**
     * Removes all points of every repid present in the list, then inserts the list. A report's
     * earlier points therefore disappear even when the new list has fewer.
     */
    private Single<List<Dao.CreateOrUpdateStatus>> saveMonitorPointsList(List<MonitorPoint> monitorPointList) {
        return Single.create((SingleOnSubscribe<Integer>) e -> {
            Set<String> repsId = new HashSet<>();
            DeleteBuilder<MonitorPoint, String> deleteBuilder = databaseHelper
                    .getMonitorPointsDao().deleteBuilder();
            for (MonitorPoint monitorPoint : monitorPointList) {
                repsId.add(monitorPoint.getRepid());
            }
            deleteBuilder.where().in("repid", repsId);
            e.onSuccess(deleteBuilder.delete());
        }).flatMap(integer -> Observable.fromIterable(monitorPointList)
                .map(monitorSection -> databaseHelper.getMonitorPointsDao()
                        .createOrUpdate(monitorSection)).toList());
    }

    /**
     * Attaches the stored data for each report's type. Any type other than RATING, KPI, DASHBOARD
     * and PANEL is treated as a trend.
     */
    private Function<Pair<Integer, Monitor>, Pair<Integer, Monitor>> getFillReportDataFunction() {
        return monitorData -> {
            Monitor monitor = monitorData.second;
            if (monitor != null && monitor.getPages() != null) {
                for (MonitorPage monitorPage : monitor.getPages()) {
                    for (MonitorSection monitorSection : monitorPage.getSections()) {
                        if (monitorSection.getReports() == null) {
                            continue;
                        }
                        for (MonitorReport monitorReport : monitorSection.getReports()) {
                            if (monitorReport.getType() == ReportType.RATING) {
                                fillRatingChapterData(monitorReport);
                            } else if (monitorReport.getType() == ReportType.KPI
                                    || monitorReport.getType() == ReportType.DASHBOARD) {
                                fillKpiSectionData(monitorReport);
                            } else if (monitorReport.getType() == ReportType.PANEL) {
                                fillPanelPreviewData(monitorReport);
                            } else {
                                fillTrendData(monitorReport);
                            }
                        }
                    }
                }
            }

            return monitorData;
        };
    }

    /**
     * Uses only the first preview found for the repid and attaches to it all points stored under
     * that repid. If no preview is found, the report gets no preview.
     */
    private void fillTrendData(MonitorReport monitorReport) throws SQLException {
        List<TrendMonitorPreview> trendMonitorPreviewList = databaseHelper.getTrendMonitorPreviewDao().queryForEq("repid", monitorReport.getRepid());
        if (trendMonitorPreviewList != null && !trendMonitorPreviewList.isEmpty()) {
            trendMonitorPreviewList.get(0).setPoints(databaseHelper.getMonitorPointsDao().queryForEq("repid", monitorReport.getRepid()));
            monitorReport.setTrendMonitorPreview(trendMonitorPreviewList.get(0));
        }
    }

    /**
     * Attaches the first panel preview stored under the plain repid, if there is one.
     */
    private void fillPanelPreviewData(MonitorReport monitorReport) throws SQLException {
        List<PanelResultsMonitorPreview> panelResultsMonitorPreviewList = databaseHelper.getPanelResultsMonitorPreview().queryForEq("repid", monitorReport.getRepid());
        if (panelResultsMonitorPreviewList != null && !panelResultsMonitorPreviewList.isEmpty()) {
            monitorReport.setPanelResultsMonitorPreview(panelResultsMonitorPreviewList.get(0));
        }
    }

    /**
     * Chapters are looked up under the monitor-prefixed repid written by the save chain.
     */
    private void fillRatingChapterData(MonitorReport monitorReport) throws SQLException {
        List<RatingChapter> ratingChapterList = databaseHelper.getRatingChapterDao()
                .queryForEq("repid", "monitor" + monitorReport.getRepid());
        if (ratingChapterList != null && !ratingChapterList.isEmpty()) {
            monitorReport.setRatingChapter(ratingChapterList.get(0));
        }
    }

    /**
     * Rebuilds one report's KPI tree from its monitor-prefixed repid: the first section, its
     * points, then each series with its values aligned to the points. Returns without changing the
     * report when no section is stored.
     */
    private void fillKpiSectionData(MonitorReport monitorReport) throws SQLException {
        List<KpiSection> sectionList = databaseHelper.getKpiSectionDao()
                .queryForEq("repid", "monitor" + monitorReport.getRepid());
        if (sectionList == null || sectionList.isEmpty()) {
            return;
        }

        KpiSection section = sectionList.get(0);
        // Points and series are narrowed by both repid and section id, which
        // saveKpiSectionOfMonitorList set on them.
        List<KpiPoint> points = databaseHelper.getKpiPointDao().queryBuilder().where()
                .eq("repid", section.getRepid())
                .and()
                .eq("sectionId", section.getId())
                .query();
        section.setPoints(points);
        String[] pointIds = new String[points.size()];
        for (int i = 0; i < points.size(); i++) {
            pointIds[i] = points.get(i).getId();
        }
        List<KpiSeries> seriesList = databaseHelper.getKpiSeriesDao().queryBuilder().where()
                .eq("repid", section.getRepid())
                .and()
                .eq("sectionId", section.getId())
                .query();
        for (KpiSeries series : seriesList) {
            // Values are fetched ordered by index and keyed by section id and series id, not by
            // repid.
            List<KpiValue> values = databaseHelper.getKpiValueDao().queryBuilder()
                    .orderBy("index", true)
                    .where()
                    .eq("sectionId", section.getId())
                    .and()
                    .eq("seriesId", series.getId())
                    .query();

            // Align values with points; missing points get NaN
            List<KpiValue> handledValues = new ArrayList<>();
            // Builds one value per point, in point order. Example: points with indices 0, 1 and 2
            // and values with indices 0 and 2 give [v0, NaN, v2]. A value whose index matches no
            // point is dropped.
            for (KpiPoint point : points) {
                KpiValue valueForIndex = null;
                for (KpiValue valueToTest : values) {
                    if (valueToTest.getIndex() == point.getIndex()) {
                        valueForIndex = valueToTest;
                        break;
                    }
                }

                if (valueForIndex != null) {
                    handledValues.add(valueForIndex);
                    // Removing the matched value lets a second point with the same index take the
                    // next value with that index instead of reusing this one.
                    values.remove(valueForIndex);
                } else {
                    // The placeholder has only its index and a NaN value set, and it is never
                    // saved.
                    KpiValue value = new KpiValue();
                    value.setIndex(point.getIndex());
                    value.setValue(Double.NaN);
                    handledValues.add(value);
                }
            }

            values = handledValues;
            series.setValues(values);
        }
        section.setSeriesList(seriesList);
        monitorReport.setKpiSection(section);
    }

    /**
     * Flattens one fetched monitor into per-table lists, links each row to its parent and returns
     * the chained saves. It changes the fetched objects in place: the ids, parent ids and prefixes
     * set here are what the fill methods later query by.
     */
    private Function<Monitor, Single<List<Dao.CreateOrUpdateStatus>>> getSaveMonitorFlatMapFunction() {
        return monitor -> {
            List<MonitorChildren> monitorChildrenList = new ArrayList<>();
            List<MonitorPage> monitorPageList = new ArrayList<>();
            List<MonitorSection> monitorSectionList = new ArrayList<>();
            List<MonitorReport> monitorReportList = new ArrayList<>();

            List<KpiSection> kpiSectionList = new ArrayList<>();
            List<RatingChapter> ratingChapterList = new ArrayList<>();
            List<PanelResultsMonitorPreview> panelResultsMonitorPreviewList = new ArrayList<>();
            List<TrendMonitorPreview> trendMonitorPreviewList = new ArrayList<>();

            List<MonitorPoint> monitorPointList = new ArrayList<>();
            // Missing pages or children leave their lists empty, so no save is queued for them.
            if (monitor.getPages() != null) {
                monitorPageList.addAll(monitor.getPages());
            }
            if (monitor.getChildren() != null) {
                monitorChildrenList.addAll(monitor.getChildren());
                for (MonitorChildren monitorChildren : monitorChildrenList) {
                    // Each child is tied to this monitor, so saveMonitorChildrenList deletes and
                    // getMonitor reads the children by it.
                    monitorChildren.setMonitorId(monitor.getId());
                }
            }
            for (MonitorPage monitorPage : monitorPageList) {
                // Pages and sections get fresh random UUIDs on every save, so their ids change
                // with each network load. The loop expects every page to carry a sections list.
                monitorPage.setId(UUID.randomUUID().toString());
                monitorPage.setMonitorId(monitor.getId());
                for (MonitorSection monitorSection : monitorPage.getSections()) {
                    monitorSection.setId(UUID.randomUUID().toString());
                    monitorSection.setMonitorPageId(monitorPage.getId());
                    monitorSectionList.add(monitorSection);
                    if (monitorSection.getReports() == null) {
                        continue;
                    }
                    for (MonitorReport monitorReport : monitorSection.getReports()) {

                        // A report whose type is outside SUPPORTED_REPORT_TYPES is not linked or
                        // saved, and neither is its nested data.
                        if (ReportType.SUPPORTED_REPORT_TYPES.contains(monitorReport.getType())) {
                            monitorReport.setMonitorSectionId(monitorSection.getId());
                            monitorReportList.add(monitorReport);
                            if (monitorReport.getKpiSection() != null) {
                                // The KPI section and rating chapter ids become the repid followed
                                // by their own id, so equal ids in two reports give distinct rows.
                                // Their repid gets the monitor prefix that fillKpiSectionData and
                                // fillRatingChapterData search for.
                                monitorReport.getKpiSection()
                                        .setId(monitorReport.getRepid()
                                                + monitorReport.getKpiSection().getId());
                                monitorReport.getKpiSection()
                                        .setRepid("monitor" + monitorReport.getRepid());
                                kpiSectionList.add(monitorReport.getKpiSection());
                            }
                            if (monitorReport.getRatingChapter() != null) {
                                monitorReport.getRatingChapter()
                                        .setId(monitorReport.getRepid()
                                                + monitorReport.getRatingChapter().getId());
                                monitorReport.getRatingChapter()
                                        .setRepid("monitor" + monitorReport.getRepid());
                                ratingChapterList.add(monitorReport.getRatingChapter());
                            }
                            if (monitorReport.getPanelResultsMonitorPreview() != null) {
                                // Panel previews, trend previews and trend points keep the plain
                                // repid.
                                monitorReport.getPanelResultsMonitorPreview().setRepid(monitorReport.getRepid());
                                panelResultsMonitorPreviewList.add(monitorReport.getPanelResultsMonitorPreview());
                            }
                            if (monitorReport.getTrendMonitorPreview() != null) {
                                monitorReport.getTrendMonitorPreview().setRepid(monitorReport.getRepid());
                                trendMonitorPreviewList.add(monitorReport.getTrendMonitorPreview());
                                if (monitorReport.getTrendMonitorPreview().getPoints() != null) {
                                    for (MonitorPoint monitorPoint : monitorReport.getTrendMonitorPreview().getPoints()) {
                                        monitorPoint.setRepid(monitorReport.getRepid());
                                        monitorPointList.add(monitorPoint);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // A save is queued only for a non-empty list, which also meets the non-empty
            // precondition of the children and page savers. The monitor save comes first because
            // it clears the old pages and sections.
            List<Single<List<Dao.CreateOrUpdateStatus>>> saveSingles = new ArrayList<>();
            saveSingles.add(saveMonitor(monitor));
            if (!monitorPageList.isEmpty()) {
                saveSingles.add(saveMonitorPageList(monitorPageList));
            }
            if (!monitorSectionList.isEmpty()) {
                saveSingles.add(saveMonitorSectionList(monitorSectionList));
            }
            if (!monitorReportList.isEmpty()) {
                saveSingles.add(saveMonitorReportList(monitorReportList));
            }
            if (!kpiSectionList.isEmpty()) {
                saveSingles.add(saveKpiSectionOfMonitorList(kpiSectionList));
            }
            if (!ratingChapterList.isEmpty()) {
                saveSingles.add(saveRatingChaptersOfMonitorList(ratingChapterList));
            }
            if (!panelResultsMonitorPreviewList.isEmpty()) {
                saveSingles.add(savePanelResultsOfMonitorList(panelResultsMonitorPreviewList));
            }
            if (!trendMonitorPreviewList.isEmpty()) {
                saveSingles.add(saveTrendPreviewOfMonitor(trendMonitorPreviewList));
            }
            if (!monitorPointList.isEmpty()) {
                saveSingles.add(saveMonitorPointsList(monitorPointList));
            }
            if (!monitorChildrenList.isEmpty()) {
                saveSingles.add(saveMonitorChildrenList(monitorChildrenList));
            }

            // concat subscribes to the saves one at a time in list order, and the first error
            // stops the rest. lastOrError keeps only the statuses of the final save. The list of
            // saves is never empty, because saveMonitor is always added.
            return Single.concat(saveSingles).lastOrError();
        };
    }
}
