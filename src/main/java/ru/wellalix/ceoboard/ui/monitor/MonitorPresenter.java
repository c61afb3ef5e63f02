/*
 * Loads monitor data and the report filter value from the current account's monitor repository
 * with RxJava and forwards the results to the attached IMonitorView. Attaching a view sends the
 * SMB state, starts a non-forced load and subscribes to filter values. Detaching disposes only the
 * filter subscription. A filter change goes to the repository through updateFilter and returns to
 * the view when getReportFilter emits. The data load uses the inherited subscription and the
 * filter uses filterValueDisposable, and each is disposed before it is replaced.
 */
package ru.wellalix.ceoboard.ui.monitor;

import android.util.Pair;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.monitor.Monitor;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Presenter for monitor screen
 */

public class MonitorPresenter extends BasePresenter<IMonitorView> {
    private static final String SET_MODULE_URL = "http://product-site.example/";
    private Disposable filterValueDisposable;
    /**
     * Read once, when the presenter is constructed.
     */
    private boolean stateSmb = MyApp.getApp().isSmbConfiguration();

    MonitorPresenter() {
    }

    @Override
    public void setView(IMonitorView view) {
        super.setView(view);

        if (view == null) {
            unsubscribeFilterValue();
        } else {
            view.setStateSmb(stateSmb);
            // A load started on attach passes false, and refresh passes true, to getMonitor.
            subscribeMonitorData(false);
            subscribeFilterValue();
        }
    }

    private void subscribeFilterValue() {
        // Unsubscribe from previous subscription
        if (filterValueDisposable != null && !filterValueDisposable.isDisposed()) {
            // Disposing first keeps a single live filter observer.
            filterValueDisposable.dispose();
        }

        filterValueDisposable = MyApp.getApp().getAccountManager()
                .getCurrentAccount().getMonitorRepository()
                .getReportFilter()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Integer>() {
                    @Override
                    public void onNext(@NonNull Integer filterValue) {
                        if (mView != null) {
                            mView.updateFilterIcon(filterValue);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Utils.logException(MonitorPresenter.this, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void refresh() {
        subscribeMonitorData(true);
    }

    /**
     * Assumes a view is attached.
     */
    public void setModuleClicked() {
        mView.openSite(SET_MODULE_URL);
    }

    private void subscribeMonitorData(boolean refresh) {

        // An in-flight load is cancelled, so only the latest request's result reaches the view.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        subscription = MyApp.getApp().getAccountManager().getCurrentAccount().getMonitorRepository()
                .getMonitor(mView.getMonitorId(), refresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mView.setLoading(true))
                .doOnTerminate(() -> {
                    if (mView != null) {
                        mView.setLoading(false);
                    }
                })
                .subscribeWith(new DisposableObserver<Pair<Integer, Monitor>>() {
                    @Override
                    public void onNext(@NonNull Pair<Integer, Monitor> monitorData) {

                        // When the first component is 2, an IOException-based error message is
                        // shown, but the monitor in the second component is still applied below.
                        if (monitorData.first == 2 &&
                                mView != null) {
                            mView.showError(Utils.getErrorMessageThrowable(new IOException()));
                        }

                        final Monitor monitor = monitorData.second;
                        // Must come before updateVisibilityOfData, which reads the monitor stored
                        // here.
                        mView.updateMonitorData(monitor);
                        boolean isDataLoaded = monitor != null && monitor.getPages() != null && !monitor.getPages().isEmpty();
                        // Карточки показываются в конфигурации SMB, если у первой страницы нет секций
                        mView.showStepCards(!(!stateSmb || !isDataLoaded || monitor.getPages().get(0).getSections() != null && !monitor.getPages().get(0).getSections().isEmpty()));
                        mView.updateVisibilityOfData(isDataLoaded);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Utils.logException(MonitorPresenter.this, e);
                        if (mView != null) {
                            mView.showError(Utils.getErrorMessageThrowable(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void unsubscribeFilterValue() {
        if (filterValueDisposable != null && !filterValueDisposable.isDisposed()) {
            filterValueDisposable.dispose();
        }
    }

    /**
     * The view is not updated here. The icon changes only when the repository's filter stream
     * emits the new value.
     */
    public void updateFilter(Integer filter) {
        MyApp.getApp().getAccountManager()
                .getCurrentAccount()
                .getMonitorRepository()
                .pushNewFilter(filter);
    }
}
