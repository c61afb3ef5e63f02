package ru.wellalix.ceoboard.ui.reports;

import com.lapism.searchview.adapter.SearchItem;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Report;

/**
 * Report list screen. It adds search and download feedback on top of the linked-reports view.
 */
public interface AllReportsView extends LinkedReportsView {

    /**
     * Установка данных для поиска
     * @param items - data
     */
    void setSearchList(List<SearchItem> items);

    /**
     * Отображение результатов поиска
     */
    void showSearchResults(List<Report> searchResults);

    /**
     * Отображение сообщения о загрузки ошибки загрузки усе отчетов
     */
    void showReportsDownloadingError();

    /**
     * Отображение сообщения о загрузки отчета
     */
    void showReportDownloading(Report report);

    /**
     * Отображение сообщения о загрузки ошибки загрузки отчета
     */
    void showReportDownloadingError(Report report);

    /**
     * Отображение сообщения о завершении загрузки отчета
     */
    void showReportDownloaded(Report report);

    /**
     * Отображение сообщения о ошибки простановки
     * статуса "Отчет прочитан" на сервере
     */
    void readReportError(Report report);
}
