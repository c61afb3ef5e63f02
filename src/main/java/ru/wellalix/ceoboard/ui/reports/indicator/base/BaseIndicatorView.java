/*
 * Callbacks the indicator presenter uses to drive the screen: categories keyed by id with titles,
 * the chosen category's items, search suggestions, and selection or scroll requests by item index.
 */
package ru.wellalix.ceoboard.ui.reports.indicator.base;

import com.lapism.searchview.adapter.SearchItem;

import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface BaseIndicatorView extends BasePresenter.BaseView {
    void updateTrendData(List<? extends TrendDataToShow> trendDataList);
    void updateCategories(Map<String, String> categories);
    void selectCategoryTab(String categoryId);
    void setCategoryDataSelected(int position);
    void setSearchList(List<SearchItem> searchList);
    void scrollToCategoryData(int position);
}
