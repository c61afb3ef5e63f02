/*
 * Loads business process templates and keeps them, the loading state and a pending close request
 * for whichever view is attached. The constructor starts the first load before any view exists and
 * subscribes to the app event bus; an event reporting a created Task marks the screen for closing.
 * setView replays state to each newly attached view: the loading flag first, then either close()
 * or the stored list. Refreshes go through updateData, and each result path updates loading before
 * it touches the view.
 */
package ru.wellalix.ceoboard.ui.tasks.create.processes;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observables.ConnectableObservable;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.data.RxBus;
import ru.wellalix.ceoboard.models.entity.tasks.Task;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessTemplate;
import ru.wellalix.ceoboard.models.events.EventEntityCreated;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

import timber.log.Timber;

public class BusinessProcessesListPresenter extends BasePresenter<BusinessProcessesListView> {
    private static final String TAG = BusinessProcessesListPresenter.class.getSimpleName();
    private List<BusinessProcessTemplate> templates;
    private final CompositeDisposable mSubscription = new CompositeDisposable();
    private volatile boolean loading;
    private boolean needToClose;

    public BusinessProcessesListPresenter() {
        DataManager dataManager = MyApp.getApp().getDataManager();
        // No view is attached yet, so this only records the flag, and setView passes it on later.
        setLoading(true);
        dataManager.getBusinessProcessTemplates().subscribe(businessProcessTemplates -> {
            templates = businessProcessTemplates;
            setLoading(false);
            // If the result arrives before a view is attached, updateView does nothing, and the
            // list is delivered by the next setView.
            updateView();
        }, throwable -> {
            Utils.logException(this, throwable);
            setLoading(false);
        });

        RxBus rxBusSingleton = MyApp.getApp().getDataManager().getRxBusSingleton();
        // publish() with an explicit connect shares one bus subscription; both Disposables go into
        // mSubscription, so disposing it ends both.
        ConnectableObservable<Object> publish = rxBusSingleton.toObserverable().publish();
        mSubscription.add(publish
                .subscribe(this::onEvent));
        mSubscription.add(publish.connect());
    }

    private void onEvent(Object event) {
        Timber.d("onEvent %s", event);
        if(event instanceof EventEntityCreated) {
            EventEntityCreated eec = (EventEntityCreated)event;
            if(eec.getCreatedEntityClass().equals(Task.class)) {
                // Only a created Task counts. Once set, the flag stays true, so every later
                // non-null setView closes the screen instead of showing templates.
                needToClose = true;
            }
        }
    }

    @Override
    public void setView(BusinessProcessesListView view) {
        super.setView(view);
        if (view != null) {
            mView.setLoading(loading);
            if(needToClose) {
                view.close();
            } else {
                updateView();
            }
        }
    }

    private void updateView() {
        if (mView != null && templates != null) {
            mView.setTemplates(templates);
        }
    }

    public void onTemplateClick(BusinessProcessTemplate businessProcessTemplate, int position) {
        mView.openNewTemplate(businessProcessTemplate);
    }

    /**
     * Обновляем данные
     */
    public void updateData() {
        // The loading flag drops a refresh while a request is still running. Errors are logged and
        // only reset the flag, so the previous templates stay in place.
        if (!loading) {
            setLoading(true);
            DataManager dataManager = MyApp.getApp().getDataManager();
            dataManager.getBusinessProcessTemplates().subscribe(businessProcessTemplates -> {
                templates = businessProcessTemplates;
                setLoading(false);
                updateView();
            }, throwable -> {
                Utils.logException(this, throwable);
                setLoading(false);
            });
        }
    }

    /**
     * Включаем прогресбар обновления
     * @param isLoading обновляем ли
     */
    private void setLoading(boolean isLoading) {
        loading = isLoading;
        if (mView != null) {
            mView.setLoading(loading);
        }
    }
}
