/*
 * Reads KPI and trend report data from the local ORMLite database and refreshes trend charts from
 * the server, exposing each operation as an RxJava source whose work runs only when it is
 * subscribed. Chapters for a report are loaded and sorted, and can be enriched with the section at
 * a given index, whose points, series and values are fetched in bulk and joined in memory through
 * id-keyed maps. Trend charts are rebuilt from four tables (chart, categories, category data, data
 * points) in the same load-then-join way. A refresh fetches a trend detail response, deletes the
 * stored chart tree children first, then inserts chart, categories, data and points in that order.
 */
package ru.wellalix.ceoboard.models.data.repositories;

import android.util.Pair;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.MaybeOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.database.DatabaseHelper;
import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiPoint;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSeries;
import ru.wellalix.ceoboard.models.entity.kpi.KpiValue;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategory;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryData;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryDataPoint;
import ru.wellalix.ceoboard.models.entity.trend.TrendChart;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.responces.TrendDetailApiResponse;

/**
 * No scheduler is chosen here, so every database query and insert runs on whatever thread
 * subscribes to the returned source.
 */
public class ReportDataRepository {
    /**
     * Obtained once from the application singleton in the constructor and shared by every query
     * and write below.
     */
    private DatabaseHelper databaseHelper;

    public ReportDataRepository() {
        databaseHelper = MyApp.getApp().getDataManager().getDatabase().getDatabaseHelper();
    }

    /**
     * A sectionIndex of -1 or lower returns the chapters alone; any other value also loads, for
     * each chapter, its section with that index.
     */
    public Single<List<KpiChapter>> getChapters(final String repid, int sectionIndex) {
        return Single.create(singleEmitter -> {
            // When no chapters match, the list is emitted unchanged and no section data is loaded.
            List<KpiChapter> chaptersTemp = databaseHelper.getKpiChapterDao().queryBuilder().where().eq("repid", repid).query();

            if (chaptersTemp != null && chaptersTemp.size() > 0) {
                // The chapters are sorted by index before the LinkedHashMap is filled, so the
                // map's key order follows the same sorted order.
                Collections.sort(chaptersTemp, (lhs, rhs) -> lhs.getIndex() - rhs.getIndex());
                Map<String, KpiChapter> chapterMap = new LinkedHashMap<>();
                for (KpiChapter chapter : chaptersTemp) {
                    chapterMap.put(chapter.getId(), chapter);
                }
                if (sectionIndex > -1) {
                    // Sections are limited to this report, the requested index and the chapters
                    // just loaded, so each chapter normally gets at most one section here.
                    List<KpiSection> sections = databaseHelper.getKpiSectionDao().queryBuilder().where().eq("repid", repid).and().eq("index", sectionIndex).and().in("chapterId", chapterMap.keySet()).query();

                    List<String> sectionIdList = new ArrayList<>();
                    for (KpiSection kpiSection : sections) {
                        sectionIdList.add(kpiSection.getId());
                    }

                    // Points and series are loaded for all selected sections in one query each,
                    // then grouped by sectionId so each section can pick up its own list from a
                    // map.
                    List<KpiPoint> pointsForAllSections = databaseHelper.getKpiPointDao().queryBuilder().where().eq("repid", repid).and().in("sectionId", sectionIdList).query();

                    Map<String, List<KpiPoint>> sectionIdKpiPointListMap = new HashMap<>();

                    for (KpiPoint kpiPoint : pointsForAllSections) {

                        if (sectionIdKpiPointListMap.containsKey(kpiPoint.getSectionId())) {
                            sectionIdKpiPointListMap.get(kpiPoint.getSectionId()).add(kpiPoint);
                        } else {
                            List<KpiPoint> newKpiPointList = new ArrayList<>();
                            newKpiPointList.add(kpiPoint);
                            sectionIdKpiPointListMap.put(kpiPoint.getSectionId(), newKpiPointList);
                        }
                    }

                    List<KpiSeries> seriesListForAllSections = databaseHelper.getKpiSeriesDao().queryBuilder().where().eq("repid", repid).and().in("sectionId", sectionIdList).query();

                    Map<String, List<KpiSeries>> sectionIdKpiSeriesListMap = new HashMap<>();

                    for (KpiSeries kpiSeries : seriesListForAllSections) {

                        if (sectionIdKpiSeriesListMap.containsKey(kpiSeries.getSectionId())) {
                            sectionIdKpiSeriesListMap.get(kpiSeries.getSectionId()).add(kpiSeries);
                        } else {
                            List<KpiSeries> newKpiSeriesList = new ArrayList<>();
                            newKpiSeriesList.add(kpiSeries);
                            sectionIdKpiSeriesListMap.put(kpiSeries.getSectionId(), newKpiSeriesList);
                        }
                    }

                    // Values are filtered only by sectionId, not by repid; they are then grouped
                    // by the (sectionId, seriesId) pair.
                    List<KpiValue> kpiValues = databaseHelper.getKpiValueDao().queryBuilder().where().in("sectionId", sectionIdList).query();

                    // android.util.Pair compares both members in equals and hashCode, so a new
                    // Pair built from the same ids finds the stored list.
                    Map<Pair<String, String>, List<KpiValue>> idKpiValuesMap = new HashMap<>();

                    for (KpiValue kpiValue : kpiValues) {
                        Pair<String, String> idPair = new Pair<>(kpiValue.getSectionId(), kpiValue.getSeriesId());
                        if (idKpiValuesMap.containsKey(idPair)) {
                            idKpiValuesMap.get(idPair).add(kpiValue);
                        } else {
                            List<KpiValue> newKpiValueList = new ArrayList<>();
                            newKpiValueList.add(kpiValue);
                            idKpiValuesMap.put(idPair, newKpiValueList);
                        }
                    }

                    // Sections without points or series get empty lists, so the loops below never
                    // see null.
                    for (KpiSection section : sections) {
                        List<KpiPoint> points = sectionIdKpiPointListMap.get(section.getId());
                        if (points == null) points = new ArrayList<>();
                        section.setPoints(points);

                        List<KpiSeries> seriesList = sectionIdKpiSeriesListMap.get(section.getId());
                        if (seriesList == null) seriesList = new ArrayList<>();
                        // Series are first sorted by their natural ordering and re-sorted by index
                        // once their values are filled in.
                        Collections.sort(seriesList);
                        for (KpiSeries series : seriesList) {
                            // values is null when the series has no stored values; every point
                            // then receives a zero value.
                            List<KpiValue> values = idKpiValuesMap.get(new Pair<>(series.getSectionId(), series.getId()));

                            List<KpiValue> handledValues = new ArrayList<>();

                            // One value per point; points without a stored value get a zero value
                            for (KpiPoint point : points) {
                                // Example: points with indices 0, 1 and 2 and stored values at
                                // indices 0 and 2 give [stored 0, new zero-valued 1, stored 2].
                                KpiValue valueForIndex = null;
                                if (values != null) {
                                    for (KpiValue valueToTest : values) {
                                        if (valueToTest.getIndex() == point.getIndex()) {
                                            valueForIndex = valueToTest;
                                            break;
                                        }
                                    }
                                }
                                if (valueForIndex != null) {
                                    handledValues.add(valueForIndex);
                                    // Removing the matched value means a second value with the
                                    // same index can only match a later point with that index, and
                                    // the search over the remaining values gets shorter.
                                    values.remove(valueForIndex);
                                } else {
                                    KpiValue value = new KpiValue();
                                    value.setIndex(point.getIndex());
                                    value.setValue(0.0);
                                    handledValues.add(value);
                                }
                            }

                            // Stored values whose index matches no point are not in handledValues,
                            // so the series ends up with exactly one value per point, in point
                            // order.
                            values = handledValues;
                            series.setValues(values);
                        }
                        // This sort subtracts index values, so a lower index comes first.
                        Collections.sort(seriesList, (lhs, rhs) -> lhs.getIndex() - rhs.getIndex());
                        section.setSeriesList(seriesList);
                        KpiChapter chapter = chapterMap.get(section.getChapterId());
                        // If several sections for the same chapter share the index, the last one
                        // handled replaces the earlier ones as the chapter's sparkline section.
                        if (chapter != null) chapter.setSectionForSparkLine(section);
                    }
                }
            }
            // The same chapter objects that were sorted and enriched above are emitted.
            singleEmitter.onSuccess(chaptersTemp);

        });

    }

    /**
     * Looks up a single chapter by primary key.
     */
    public Single<KpiChapter> getKpiChapterById(String chapterId){
        return Single.create(singleEmitter -> {
            singleEmitter.onSuccess(databaseHelper.getKpiChapterDao().queryForId(chapterId));
        });
    }

    /**
     * Emits up to two charts: the cached one if it is stored, then, after the network refresh has
     * saved new data, the chart re-read from the database.
     */
    public Flowable<TrendChart> getTrendChartById(final String trendChartId){
        return Maybe.concat(getTrendChartFromDb(trendChartId), updateTrendChartData(trendChartId).flatMapMaybe(integer -> getTrendChartFromDb(trendChartId)));
    }

    /**
     * Unlike getTrendChartById, this skips the cached copy and emits only the chart read back
     * after the refresh.
     */
    public Flowable<TrendChart> updateTrendChartById(final String trendChartId){
        return updateTrendChartData(trendChartId).flatMapMaybe(integer -> getTrendChartFromDb(trendChartId)).toFlowable();
    }

    /**
     * Completes without a value when no chart with this id is stored; otherwise it assembles the
     * chart with its categories, category data and points before emitting it.
     */
    public Maybe<TrendChart> getTrendChartFromDb(String trendChartId){
        return Maybe.create(new MaybeOnSubscribe<TrendChart>() {
            @Override
            public void subscribe(MaybeEmitter<TrendChart> emitter) throws Exception {
                TrendChart trendChart = databaseHelper.getTrendChartDao().queryForId(trendChartId);
                if (trendChart == null) {
                    emitter.onComplete();
                } else {
                    // Categories are linked to the chart through the trendReportId column, which
                    // holds the chart's id.
                    List<TrendCategory> trendCategories = databaseHelper.getTrendCategoryDao().queryForEq("trendReportId", trendChart.getId());
                    trendChart.setCategories(trendCategories);

                    // Maps category ids to categories so each loaded data row can be attached to
                    // its parent without another query.
                    Map<String, TrendCategory> idTrendCategoryMap = new HashMap<>();
                    for (TrendCategory trendCategory : trendCategories) {
                        idTrendCategoryMap.put(trendCategory.getTrendCategoryId(), trendCategory);
                    }

                    QueryBuilder<TrendCategoryData, String> trendCategoryDataBuilder = databaseHelper.getTrendCategoryDataDao().queryBuilder();
                    trendCategoryDataBuilder.where().in("trendCategoryId", idTrendCategoryMap.keySet());
                    List<TrendCategoryData> trendCategoryDataList = trendCategoryDataBuilder.query();

                    // Maps data ids to data rows so each loaded point can be attached to its
                    // parent in the loop below.
                    Map<String, TrendCategoryData> idTrendCategoryDataMap = new HashMap<>();
                    for (TrendCategoryData trendCategoryData : trendCategoryDataList) {
                        idTrendCategoryDataMap.put(trendCategoryData.getTrendCategoryDataId(), trendCategoryData);
                        // A data row whose category id is not in the map gets a null category and
                        // is skipped inside putTrendCategoryData.
                        putTrendCategoryData(idTrendCategoryMap.get(trendCategoryData.getTrendCategoryId()), trendCategoryData);
                    }

                    QueryBuilder<TrendCategoryDataPoint, String> trendCategoryDataPointBuilder = databaseHelper.getTrendCategoryDataPointDao().queryBuilder();
                    trendCategoryDataBuilder.where().in("trendCategoryDataId", idTrendCategoryDataMap.keySet());
                    List<TrendCategoryDataPoint> trendCategoryDataPointList = trendCategoryDataPointBuilder.query();

                    // A point whose data id is not in the map gets a null data row and is dropped
                    // by the null check in the helper.
                    for (TrendCategoryDataPoint trendCategoryDataPoint : trendCategoryDataPointList) {
                        TrendCategoryData trendCategoryData = idTrendCategoryDataMap.get(trendCategoryDataPoint.getTrendCategoryDataId());
                        putTrendCategoryDataPoint(trendCategoryData, trendCategoryDataPoint);
                    }
                    emitter.onSuccess(trendChart);
                }
            }

            // The first data row creates the category's list; later rows are appended to it.
            private void putTrendCategoryData(TrendCategory trendCategory, TrendCategoryData trendCategoryData) {
                if (trendCategory != null) {
                    if (trendCategory.getData() == null) {
                        trendCategory.setData(new ArrayList<TrendCategoryData>() {{
                            add(trendCategoryData);
                        }});
                    } else {
                        trendCategory.getData().add(trendCategoryData);
                    }
                }
            }

            // Point type: 1 - day, 2 - week, 3 - month, 4 - quarter, 5 - year
            private void putTrendCategoryDataPoint(TrendCategoryData trendCategoryData, TrendCategoryDataPoint trendCategoryDataPoint) {
                if (trendCategoryData != null) {
                    // A type outside 1 to 5 matches no case, so the point is not attached to any
                    // list.
                    switch (trendCategoryDataPoint.getType()) {
                        case 5:
                            if (trendCategoryData.getYears() == null) {
                                trendCategoryData.setYears(new ArrayList<TrendCategoryDataPoint>() {{
                                    add(trendCategoryDataPoint);
                                }});
                            } else {
                                trendCategoryData.getYears().add(trendCategoryDataPoint);
                            }
                            break;
                        case 4:
                            if (trendCategoryData.getQuarters() == null) {
                                trendCategoryData.setQuarters(new ArrayList<TrendCategoryDataPoint>() {{
                                    add(trendCategoryDataPoint);
                                }});
                            } else {
                                trendCategoryData.getQuarters().add(trendCategoryDataPoint);
                            }
                            break;
                        case 3:
                            if (trendCategoryData.getMonths() == null) {
                                trendCategoryData.setMonths(new ArrayList<TrendCategoryDataPoint>() {{
                                    add(trendCategoryDataPoint);
                                }});
                            } else {
                                trendCategoryData.getMonths().add(trendCategoryDataPoint);
                            }
                            break;
                        case 2:
                            if (trendCategoryData.getWeeks() == null) {
                                trendCategoryData.setWeeks(new ArrayList<TrendCategoryDataPoint>() {{
                                    add(trendCategoryDataPoint);
                                }});
                            } else {
                                trendCategoryData.getWeeks().add(trendCategoryDataPoint);
                            }
                            break;

                        case 1:
                            if (trendCategoryData.getDays() == null) {
                                trendCategoryData.setDays(new ArrayList<TrendCategoryDataPoint>() {{
                                    add(trendCategoryDataPoint);
                                }});
                            } else {
                                trendCategoryData.getDays().add(trendCategoryDataPoint);
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Builds an API client from fields of the current user with a Jackson converter, requests the
     * trend detail report and passes the response to the save function, which emits an Integer.
     */
    public Single<Integer> updateTrendChartData(String reportId){
        return Querys.createApi(MyApp.getApp().getCurrentUser().getPassword(),
                MyApp.getApp().getCurrentUser().getAddress(),
                JacksonConverterFactory.create())
                .getTrendDetailReport(reportId)
                .flatMap(getSaveTrendDataFlatMapFunction());
    }

    /**
     * Flattens the response tree into one list per table so each table can be written in a single
     * batch.
     */
    private Function<TrendDetailApiResponse, SingleSource<Integer>> getSaveTrendDataFlatMapFunction() {
        return trendDetailApiResponse -> {
            Single<Integer> single;
            // A response without chart data or without categories is not saved; -1 is emitted
            // instead, and callers still re-read the database after it.
            if (trendDetailApiResponse.getTrendChartData() != null && trendDetailApiResponse.getTrendChartData().getCategories() != null) {
                List<TrendChart> trendChartsToSave = new ArrayList<>();
                List<TrendCategory> trendCategoryToSave = new ArrayList<>();
                List<TrendCategoryData> trendCategoryDataToSave = new ArrayList<>();
                List<TrendCategoryDataPoint> trendCategoryDataPointToSave = new ArrayList<>();


                // Only the one chart from the response is saved, though the save and delete
                // helpers accept a list.
                TrendChart trendChart = trendDetailApiResponse.getTrendChartData();
                trendChartsToSave.add(trendChart);
                for (TrendCategory trendCategory : trendChart.getCategories()) {
                    trendCategoryToSave.add(trendCategory);
                    for (TrendCategoryData trendCategoryData : trendCategory.getData()) {
                        trendCategoryDataToSave.add(trendCategoryData);
                        // Day, week, month, quarter and year points all go into one list; their
                        // type field keeps them apart when the chart is read back.
                        if (trendCategoryData.getDays() != null) {
                            trendCategoryDataPointToSave.addAll(trendCategoryData.getDays());
                        }
                        if (trendCategoryData.getWeeks() != null) {
                            trendCategoryDataPointToSave.addAll(trendCategoryData.getWeeks());
                        }
                        if (trendCategoryData.getMonths() != null) {
                            trendCategoryDataPointToSave.addAll(trendCategoryData.getMonths());
                        }
                        if (trendCategoryData.getQuarters() != null) {
                            trendCategoryDataPointToSave.addAll(trendCategoryData.getQuarters());
                        }
                        if (trendCategoryData.getYears() != null) {
                            trendCategoryDataPointToSave.addAll(trendCategoryData.getYears());
                        }
                    }
                }

                // concat subscribes each save only after the previous one succeeds, so the old
                // tree is deleted and the chart stored before its children; lastOrError emits only
                // the final count, the number of points created.
                single = Single.concat(saveTrendCharts(trendChartsToSave), saveTrendCategories(trendCategoryToSave),
                        saveTrendCategoryData(trendCategoryDataToSave), saveTrendCategoryDataPoints(trendCategoryDataPointToSave)).lastOrError();

            } else {
                single = Single.just(-1);
            }

            return single;
        };
    }

    /**
     * Deleting first lets the new rows be created under the same ids; the delete count itself is
     * discarded.
     */
    private Single<Integer> saveTrendCharts(List<TrendChart> trendChartsToSave) {
        return deleteOldTrendData(trendChartsToSave).flatMap(o -> Single.create(e -> e.onSuccess(databaseHelper.getTrendChartDao().create(trendChartsToSave))));
    }

    /**
     * Walks the stored tree downward from chart ids to category ids to data ids, then deletes from
     * the bottom up: points, data, categories, charts.
     */
    private Single<Integer> deleteOldTrendData(List<TrendChart> trendChartsToDelete) {
        return Single.create(e -> {
            int deleteResult = 0;
            Set<String> trendChartsIdsToDelete = new HashSet<>();
            for (TrendChart trendChart : trendChartsToDelete) {
                trendChartsIdsToDelete.add(trendChart.getId());
            }

            // Categories to remove are found by their trendReportId, which holds the parent
            // chart's id.
            QueryBuilder<TrendCategory, String> trendCategoryQueryBuilder = databaseHelper.getTrendCategoryDao().queryBuilder();
            trendCategoryQueryBuilder.where().in("trendReportId", trendChartsIdsToDelete);
            List<TrendCategory> trendCategoriesToDelete = trendCategoryQueryBuilder.query();

            Set<String> trendCategoriesIdsToDelete = new HashSet<>();

            for (TrendCategory trendCategory : trendCategoriesToDelete) {
                trendCategoriesIdsToDelete.add(trendCategory.getTrendCategoryId());
            }

            QueryBuilder<TrendCategoryData, String> trendCategoryDataQueryBuilder = databaseHelper.getTrendCategoryDataDao().queryBuilder();
            trendCategoryDataQueryBuilder.where().in("trendCategoryId", trendCategoriesIdsToDelete);
            List<TrendCategoryData> trendCategoryDataToDelete = trendCategoryDataQueryBuilder.query();

            Set<String> trendCategoryDataIdsToDelete = new HashSet<>();

            for (TrendCategoryData trendCategoryData : trendCategoryDataToDelete) {
                trendCategoryDataIdsToDelete.add(trendCategoryData.getTrendCategoryDataId());
            }

            // Points are deleted with one DeleteBuilder statement by parent data id instead of
            // being loaded first.
            DeleteBuilder<TrendCategoryDataPoint, String> trendCategoryDataPointsDeleteBuilder = databaseHelper.getTrendCategoryDataPointDao().deleteBuilder();
            trendCategoryDataPointsDeleteBuilder.where().in("trendCategoryDataId", trendCategoryDataIdsToDelete);
            deleteResult += trendCategoryDataPointsDeleteBuilder.delete();

            // Data rows and categories are deleted from the lists already queried above.
            deleteResult += databaseHelper.getTrendCategoryDataDao().delete(trendCategoryDataToDelete);

            deleteResult += databaseHelper.getTrendCategoryDao().delete(trendCategoriesToDelete);

            // Charts are deleted last, by their ids.
            deleteResult += databaseHelper.getTrendChartDao().deleteIds(trendChartsIdsToDelete);


            // Emits the sum of rows removed across all four tables, for example 10 points, 2 data
            // rows, 1 category and 1 chart give 14.
            e.onSuccess(deleteResult);
        });
    }

    /**
     * Each save helper inserts its whole list with one DAO create call and emits the count that
     * call returns.
     */
    private Single<Integer> saveTrendCategories(List<TrendCategory> trendCategoryToSave) {
        return Single.create(e -> e.onSuccess(databaseHelper.getTrendCategoryDao().create(trendCategoryToSave)));
    }

    private Single<Integer> saveTrendCategoryData(List<TrendCategoryData> trendCategoryDataToSave) {
        return Single.create(e -> e.onSuccess(databaseHelper.getTrendCategoryDataDao().create(trendCategoryDataToSave)));
    }

    private Single<Integer> saveTrendCategoryDataPoints(List<TrendCategoryDataPoint> trendCategoryDataPointToSave) {
        return Single.create(e -> e.onSuccess(databaseHelper.getTrendCategoryDataPointDao().create(trendCategoryDataPointToSave)));
    }
}
