/*
 * Adds to the base indicator view what the pie presenter calls: slice-driven row selection, chart
 * rebuild, date text and value unit.
 */
package ru.wellalix.ceoboard.ui.reports.indicator.pie;

import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorView;

/**
 * Интерфейс для отображения фрагмента диаграммы.
 */
public interface IndicatorPieView extends BaseIndicatorView {
    void setPieDataSelected(int position);

    void redrawPieChart();

    void showDate(String strDate);

    void updateUnit(String unit);
}
