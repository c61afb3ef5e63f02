package ru.wellalix.ceoboard.ui.reports.indicator.histogram;

import ru.wellalix.ceoboard.ui.reports.indicator.base.BaseIndicatorView;

/**
 * Интерфейс для отображения фрагмента гистограммы.
 */
public interface IndicatorHistogramView extends BaseIndicatorView {

    /**
     * Shows a date string that is already formatted for the selected period.
     */
    void showDate(String strDate);

    /**
     * Метод для отрисовки гистограммы.
     */
    void drawHistogram();
}
