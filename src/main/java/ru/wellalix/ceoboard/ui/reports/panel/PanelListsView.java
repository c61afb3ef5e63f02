/*
 * View contract the presenter uses to show the loaded report title.
 */
package ru.wellalix.ceoboard.ui.reports.panel;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface PanelListsView extends BasePresenter.BaseView {

    void setTitle(String title);
}
