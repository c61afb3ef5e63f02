/*
 * Loads a report for the panel screen and pushes its title to the view, reloading it when a
 * PanelUpdateEvent reaches the data manager's bus. requestData first asks the data manager to
 * refresh reports if needed, then combines the report stream with the linked-reports stream. Each
 * emission from either stream re-sends the title. setView registers with the bus when a view is
 * attached, and unregisters and disposes the load when the view is cleared.
 */
package ru.wellalix.ceoboard.ui.reports.panel;

import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class PanelMainPresenter extends BasePresenter<PanelListsView> {

    /**
     * Subscription created by requestData and disposed when setView receives null.
     */
    private Disposable disposable;
    /**
     * Saved by requestData so that handle reloads the same report. It is null before the first
     * request.
     */
    private String repId;

    public void requestData(String repId) {
        this.repId = repId;
        final DataManager dataManager = MyApp.getApp().getDataManager();
        disposable = dataManager.updateReportsIfNeeded(repId).flatMapObservable(new Function<Boolean, Observable<Report>>() {
            @Override
            public Observable<Report> apply(@NonNull Boolean aBoolean) throws Exception {
                // combineLatest waits until both streams have emitted once, then emits on every
                // later emission from either. The lambda keeps the report and drops the linked
                // reports, so a change in linked reports also re-sends the title.
                return Observable.combineLatest(dataManager.getReport(repId),
                        dataManager.getLinkedReports(repId),
                        (report, reportEntity) -> report)
                        .subscribeOn(Schedulers.io());
            }

        })
                .subscribeOn(Schedulers.newThread())
                .subscribe(
                        report -> {
                            // The view may have been cleared by the time the report arrives.
                            if (mView != null)
                                mView.setTitle(report.getTitle());
                        },
                        throwable -> {
                            Utils.logException(PanelMainPresenter.this, throwable);
                            if (mView != null)
                                mView.showError(Utils.getErrorMessageThrowable(throwable));
                        }
                );
    }

    @Override
    public void setView(PanelListsView view) {
        super.setView(view);
        // Any exception from the bus calls or from dispose is logged and printed, not passed to
        // the caller.
        try {
            if (view != null){
                MyApp.getApp().getDataManager().getBus().register(this);
            } else {
                MyApp.getApp().getDataManager().getBus().unregister(this);
                disposable.dispose();
            }
        } catch (Exception e) {
            Utils.logException(this, e);
            e.printStackTrace();
        }
    }

    /**
     * The bus calls this for every PanelUpdateEvent while the presenter is registered. The result
     * is kept in the subscription field inherited from BasePresenter.
     */
    @Subscribe
    public void handle(PanelUpdateEvent event){
        subscription = MyApp.getApp().getDataManager().getReport(repId, true)
                .subscribeOn(Schedulers.io())
                .subscribe(report -> {
                    if (mView != null)
                        mView.setTitle(report.getTitle());
                }, throwable -> {
                    Utils.logException(PanelMainPresenter.this, throwable);
                    if (mView != null)
                        mView.showError(Utils.getErrorMessageThrowable(throwable));
                });
    }
}
