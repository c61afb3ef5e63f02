/*
 * Loads a panel report's details and passes its deals to a PanelDealListView. It keeps the
 * filtered deals for getDeals. Data is fetched on a new thread and filtered on the computation
 * scheduler, and results and errors come back on the main thread. An EventLoadPeoples from the
 * data manager reloads the list, and filterDeals is the hook that subclasses narrow.
 */
package ru.wellalix.ceoboard.ui.reports.panel.deal_list;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.panel.PanelDeal;
import ru.wellalix.ceoboard.models.entity.panel.PanelReportDetail;
import ru.wellalix.ceoboard.models.events.EventLoadPeoples;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class PanelDealListPresenter extends BasePresenter<PanelDealListView> {

	protected List<PanelDeal> deals = new ArrayList<>();
	protected String repId;
	private CompositeDisposable subscription = new CompositeDisposable();

	public PanelDealListPresenter(String repId) {
		this.repId = repId;
		// Requests fresh data again whenever an EventLoadPeoples event arrives.
		MyApp.getApp().getDataManager().registerSubscription(subscription, event -> {
			if (event instanceof  EventLoadPeoples) {
				requestData();
			}
		});
	}

	public void requestData() {
		getData(false);
	}

	/**
	 * The update flag is false for requestData and true for reloadData. setView must have run
	 * first, because mView is used without a null check here.
	 */
	private void getData(boolean update) {
		mView.setRefreshing(true);
		subscription.add(MyApp.getApp().getDataManager().getPanelReportDetails(repId, update)
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::handleReportDetails, this::handleError));
	}

	/**
	 * Keeps every deal. Subclasses override this to narrow the list.
	 */
	protected boolean filterDeals(PanelDeal inputDeal){
		return true;
	}

	public List<PanelDeal> getDeals() {
		return deals;
	}

	public void reloadData() {
		getData(true);
	}

	private void handleReportDetails(PanelReportDetail detail) {
		if (mView != null) {
			mView.hideError();
			mView.displayNoData(true, null, "");
			// The deals are filtered off the main thread. The list is stored and shown only if a
			// view is still attached.
			Observable.fromIterable(detail.getDeals())
					.filter(this::filterDeals)
					.toList()
					.subscribeOn(Schedulers.computation())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(deals -> {
						if (mView != null) {
							this.deals = deals;
							mView.setRefreshing(false);
							if (deals.isEmpty()) {
								mView.displayNoData(false, null, "");
							} else {
								mView.showDeals(deals);
							}
						}
					}, this::handleError);
		}
	}

	/**
	 * Stops progress and shows the error, whose retry action reloads with update set.
	 */
	private void handleError(Throwable e) {
		Utils.logException(this, e);
		if (mView != null) {
			mView.setRefreshing(false);
			mView.showError(Utils.getErrorMessageThrowable(e), v -> reloadData());
		}
	}

	@Override
	public void freeResources() {
		super.freeResources();
		if (subscription != null) {
			subscription.dispose();
		}
	}
}
