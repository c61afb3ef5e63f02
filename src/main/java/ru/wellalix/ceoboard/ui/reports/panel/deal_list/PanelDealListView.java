/*
 * View contract through which the deal list presenter drives progress, the deal list, the title
 * and navigation to a deal-id list.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_list;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface PanelDealListView extends BasePresenter.BaseView {
	void setRefreshing(boolean isRefreshing);
	void showDeals(List<PanelDeal> deal);
	void showTitle(String title);
	void displayDealListFragment(List<String> ids);
}
