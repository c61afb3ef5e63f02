package ru.wellalix.ceoboard.ui.reports;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Вью-интерфейс для подрепортов
 */

public interface LinkedReportsView extends BasePresenter.BaseView {

    /**
     * Opens a report chosen from the linked list.
     */
    void openReport(String repid, String title, ReportType reportType);

    /**
     * Sets the toolbar title from a string resource.
     */
    void setTitle(int itemNameResId);

    /**
     * Перезаписывает список отчетов заранее кэшированный список отчетов
     */
    void setList(List<Report> reports);

    /**
     * Отображает список или его отсутствие
     */
    void showListToDisplay();

    /**
     * Включает индикацию загрузки контента
     */
    void setLoading(boolean b);

    /**
     * Отображение пустого списка
     */
    void displayNoReport();

}
