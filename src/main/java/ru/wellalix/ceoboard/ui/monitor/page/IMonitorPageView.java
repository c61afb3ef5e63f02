/*
 * Contract between the monitor page presenter and its view: the presenter reads the monitor and
 * page ids, then pushes the filtered report item list and the trial-card state.
 */
package ru.wellalix.ceoboard.ui.monitor.page;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.monitor.MonitorReportListItem;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface IMonitorPageView extends BasePresenter.BaseView {
    void updateMonitorPageData(List<MonitorReportListItem> monitorReportItemList);

    String getMonitorPageId();

    String getMonitorId();

    void showTrialCard(boolean isTrial, boolean isExpired, int daysUntilExpired);
}
