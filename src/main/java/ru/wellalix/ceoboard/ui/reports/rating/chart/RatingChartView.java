/*
 * Contract between RatingChartPresenter and the two rating chart fragments: displayData receives
 * values and a chapter, reload re-requests data, and SORT_SUM and SORT_NAME name the sort modes.
 */
package ru.wellalix.ceoboard.ui.reports.rating.chart;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingValues;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface RatingChartView extends BasePresenter.BaseView{

    public static final int SORT_SUM = 1;
    public static final int SORT_NAME = 2;

    void displayData(List<RatingValues> ratingReportDetail, RatingChapter chapter);

    void reload();

}
