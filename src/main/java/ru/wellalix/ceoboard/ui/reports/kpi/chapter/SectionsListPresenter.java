/*
 * Presenter contract: takes a view, redraws its current state, and reloads data.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

public interface SectionsListPresenter {

    void setView(SectionsView view);

    void updateView();

    void refreshData();
}
