/*
 * Navigation contract for opening and closing a deal's info screen and for opening the report
 * info.
 */
package ru.wellalix.ceoboard.ui.reports.panel;

import ru.wellalix.ceoboard.ui.reports.panel.deal_info.PanelDealInfoFragment;

public interface PanelNavigator {
    void navigateDealInfo(String dealId);

    void closeDealInfo(PanelDealInfoFragment fragment);

    void navigateReportInfo();
}
