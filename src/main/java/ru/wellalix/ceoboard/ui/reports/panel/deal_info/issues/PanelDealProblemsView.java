/*
 * Callback through which the problems presenter delivers a deal's issues; the fragment shows a
 * null or empty list as a placeholder.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_info.issues;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.panel.PanelIssue;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface PanelDealProblemsView extends BasePresenter.BaseView {
    void setUpViews(List<PanelIssue> issues);
}
