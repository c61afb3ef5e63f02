/*
 * Turns a TrendChart into per-category lists of display items for the selected period and date,
 * gives each item its percentage of the category total, sorts them, and pushes tabs, items and
 * search suggestions to the view. convertTrendDataForView is the entry point. It calls
 * updateCategories, which may restore an earlier selection through categorySelected, then
 * updateTrendData, then createSearch. selectedCategoryId, selectedIndicatorDataPosition, trendData
 * and currentTrendDataList are shared by all these steps. selectedPeriod and selectedDate must be
 * set before conversion.
 */
package ru.wellalix.ceoboard.ui.reports.indicator.base;

import com.lapism.searchview.adapter.SearchItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.models.entity.trend.TrendCategory;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryData;
import ru.wellalix.ceoboard.models.entity.trend.TrendCategoryDataPoint;
import ru.wellalix.ceoboard.models.entity.trend.TrendChart;
import ru.wellalix.ceoboard.models.entity.trend.TrendDataToShow;
import ru.wellalix.ceoboard.models.entity.trend.TrendPieDataToShow;
import ru.wellalix.ceoboard.models.utils.NumericUtils;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public abstract class BaseIndicatorPresenter<T extends BaseIndicatorView> extends BasePresenter<T> {

    protected String repid;
    protected long selectedDate;
    protected String selectedCategoryId;
    /**
     * -1 means no item is selected, so canSelectCategoryData accepts any index.
     */
    protected int selectedIndicatorDataPosition = -1;
    /**
     * Unboxed by the switch in convertTrendDataForView, so it must be non-null by then.
     */
    protected Integer selectedPeriod;
    /**
     * True only while updateCategories rebuilds the tabs, so any categorySelected call made during
     * that rebuild is ignored.
     */
    private boolean rotated;
    protected boolean chartShown;

    /**
     * Maps a category id to its sorted items. convertTrendDataForView replaces the whole map on
     * every load.
     */
    private Map<String, List<TrendPieDataToShow>> trendData = new HashMap<>();
    /**
     * Items of the selected category, read by applySearch and createSearch, and only set by
     * updateTrendData.
     */
    protected List<? extends TrendDataToShow> currentTrendDataList;

    private List<SearchItem> searchItems = new ArrayList<>();

    protected BaseIndicatorPresenter() {
    }

    /**
     * Also rejects re-selecting the category that is already current. categoryId must be non-null
     * because equals is called on it.
     */
    protected boolean canSelectCategory(String categoryId) {
        return mView != null && !rotated && !categoryId.equals(selectedCategoryId);
    }

    protected boolean canSelectCategoryData(int position) {
        return mView != null && selectedIndicatorDataPosition != position;
    }

    public void categorySelected(String categoryId) {
        if (canSelectCategory(categoryId)) {
            selectedCategoryId = categoryId;
            selectedIndicatorDataPosition = -1;

            updateTrendData();
        }
    }

    public void categoryDataSelected(int position) {
        if (canSelectCategoryData(position)) {
            selectedIndicatorDataPosition = position;

            mView.setCategoryDataSelected(position);
        }
    }

    /**
     * Finds the first item whose title equals the query exactly, including case. Resetting the
     * position to -1 first lets categoryDataSelected accept the index even if it is already
     * selected; for example, index 2 found while 2 is selected is still re-selected and scrolled
     * to. Relies on updateTrendData having set currentTrendDataList.
     */
    public boolean applySearch(String query) {
        for (int i = 0; i < currentTrendDataList.size(); i++) {
            if (query.equals(currentTrendDataList.get(i).getTitle())) {
                selectedIndicatorDataPosition = -1;
                categoryDataSelected(i);
                mView.scrollToCategoryData(i);

                return true;
            }
        }
        return false;
    }

    /**
     * A non-null selectedCategoryId means a category was chosen before this data load, so that
     * choice is restored after the tabs are rebuilt.
     */
    private void updateCategories(Map<String, String> categoriesMap) {
        if (selectedCategoryId != null) {
            rotated = true;
        }

        mView.updateCategories(Utils.sortMapByValue(categoriesMap));

        // a category was already selected: restore the previous category and item selection
        if (rotated) {
            rotated = false;

            int positionForRestore = selectedIndicatorDataPosition;
            String categoryForRestore = selectedCategoryId;
            // Blanking the id lets canSelectCategory pass for the same id, which its equals check
            // would otherwise reject.
            selectedCategoryId = "";

            mView.selectCategoryTab(categoryForRestore);
            // categorySelected resets the position to -1 and reloads the list, so the saved
            // position is reapplied in the view and in the field.
            categorySelected(categoryForRestore);
            mView.setCategoryDataSelected(positionForRestore);

            selectedIndicatorDataPosition = positionForRestore;
        }
    }

    /**
     * Keeps only points whose date equals selectedDate exactly. A null or empty list is returned
     * unchanged.
     */
    private List<TrendCategoryDataPoint> filterListByDate(List<TrendCategoryDataPoint> list) {
        if (list == null || list.isEmpty()) {
            return list;
        }
        List<TrendCategoryDataPoint> newList = new ArrayList<>();
        for (TrendCategoryDataPoint point : list) {
            if (point.getDate() == selectedDate) {
                newList.add(point);
            }
        }
        return newList;
    }

    /**
     * A category with null data gets neither a tab nor items. A category whose rows are all sums
     * gets a tab but no map entry.
     */
    protected void convertTrendDataForView(TrendChart trendChart) {
        Map<String, List<TrendPieDataToShow>> trendData = new HashMap<>();
        Map<String, String> categoriesMap = new HashMap<>();

        for (TrendCategory trendCategory : trendChart.getCategories()) {
            if (trendCategory.getData() != null) {
                List<TrendPieDataToShow> trendPieDataToShowList = new ArrayList<>();
                double sumAll = 0;

                for (TrendCategoryData trendCategoryData : trendCategory.getData()) {
                    // Sum rows are left out, so they never add to sumAll.
                    if (!trendCategoryData.isSum()) {
                        List<TrendCategoryDataPoint> points;
                        // Codes 1 to 5 pick the day, week, month, quarter or year points, and any
                        // other code falls back to days.
                        switch (selectedPeriod) {
                            case 1:
                                points = trendCategoryData.getDays();
                                break;
                            case 2:
                                points = trendCategoryData.getWeeks();
                                break;
                            case 3:
                                points = trendCategoryData.getMonths();
                                break;
                            case 4:
                                points = trendCategoryData.getQuarters();
                                break;
                            case 5:
                                points = trendCategoryData.getYears();
                                break;
                            default:
                                points = trendCategoryData.getDays();
                                break;
                        }

                        TrendPieDataToShow trendPieDataToShow = new TrendPieDataToShow(
                                trendCategoryData.getTitle(),
                                filterListByDate(points),
                                trendCategoryData.isSum());

                        // For example, two items of 30 and 10 give sumAll 40.
                        sumAll += trendPieDataToShow.getSumValue();

                        trendPieDataToShowList.add(trendPieDataToShow);
                    }
                }
                // Runs before the hook, so subclasses see items that already carry percentages and
                // are in sorted order.
                calculatePercent(trendPieDataToShowList, sumAll);

                customActionWithTrendDataList(trendPieDataToShowList);

                if (!trendPieDataToShowList.isEmpty()) {
                    trendData.put(trendCategory.getTrendCategoryId(), trendPieDataToShowList);
                }
                categoriesMap.put(trendCategory.getTrendCategoryId(), trendCategory.getTitle());
            }
        }
        this.trendData = trendData;
        updateCategories(Utils.sortMapByValue(categoriesMap));
    }

    /**
     * For example, 30 out of 40 gives 75.0. A sum of zero or less sets every percentage to 0.
     */
    protected void setPercentValues(List<? extends TrendDataToShow> trendDataToShowList, double sum) {
        for (TrendDataToShow trendDataToShow : trendDataToShowList) {
            trendDataToShow.setPercentValue(sum > 0 ? trendDataToShow.getSumValue() / sum * 100 : 0);
        }
    }

    protected void calculatePercent(List<? extends TrendDataToShow> trendDataToShowList, double sum) {
        setPercentValues(trendDataToShowList, sum);
        // Sorts by sum value in descending order and breaks ties by title in ascending order; for
        // example, 30 comes before 10, and two items of 10 are ordered by title.
        Collections.sort(trendDataToShowList, (o1, o2) -> o1.getSumValue() > o2.getSumValue() ? -1 : o1.getSumValue() < o2.getSumValue() ? 1 : o1.getTitle().compareTo(o2.getTitle()));
    }

    /**
     * Default no-op hook, called once per category after sorting and before the list is stored.
     */
    protected void customActionWithTrendDataList(List<? extends TrendDataToShow> trendDataToShowList) {
    }

    /**
     * Does nothing until a category has been selected.
     */
    protected void updateTrendData() {
        if (mView != null && selectedCategoryId != null) {
            // Empty for a category that got a tab but no rows.
            List<TrendPieDataToShow> list = trendData.get(selectedCategoryId);
            currentTrendDataList = list != null ? list : new ArrayList<TrendPieDataToShow>();
            createSearch();
            mView.updateTrendData(currentTrendDataList);
        }
    }

    /**
     * Adds at most one suggestion per item, built from its first point on selectedDate, so items
     * with no such point get none. The suggestion text is the item title, which is the same string
     * applySearch compares against.
     */
    protected void createSearch() {
        searchItems.clear();
        for (TrendDataToShow trendDataToShow : currentTrendDataList) {
            if (trendDataToShow.getData() != null) {
                for (TrendCategoryDataPoint point : trendDataToShow.getData()) {
                    if (selectedDate == point.getDate()) {
                        SearchItem item = new SearchItem(trendDataToShow.getTitle(),
                                NumericUtils.roundValueForUi(point.getValue()),
                                trendDataToShow.getTitle());
                        searchItems.add(item);
                        break;
                    }
                }
            }
        }
        if (mView != null) {
            mView.setSearchList(searchItems);
        }
    }
}
