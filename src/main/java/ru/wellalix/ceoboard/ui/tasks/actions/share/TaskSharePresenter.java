/*
 * Backs the screen that shares a task or an order with chosen people, holding each person's access
 * rights and the whole-division flag. The constructor loads current accesses for whichever of
 * taskId and orderId is non-null and reloads task accesses whenever a TasksUpdatedEvent arrives.
 * The people-picker dialog is matched to its reply on the event bus by a one-time token, and the
 * reply rebuilds selectedPeople while keeping rights already chosen. shareClicked sends the list
 * and the division flag to the server, and the view is closed once the server accepts.
 * freeResources must be called to unregister from the bus and dispose the subscriptions.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.share;

import android.text.TextUtils;

import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.AccessRights;
import ru.wellalix.ceoboard.models.entity.tasks.TaskAccess;
import ru.wellalix.ceoboard.models.events.EventOrderPeoplesSelected;
import ru.wellalix.ceoboard.models.events.TasksUpdatedEvent;
import ru.wellalix.ceoboard.models.retrofit_service.body.tasks.AccessOutput;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionPresenter;

import timber.log.Timber;

public class TaskSharePresenter extends TaskActionPresenter<TaskShareView> {

    /**
     * Holds every load and selection subscription so freeResources can cancel them together.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();

    private final String taskId;
    /**
     * People currently shown, in the order the latest load or selection returned them; every load
     * method replaces it with a new list.
     */
    private List<SharePeopleModel> selectedPeople;
    private final String orderId;
    private AccessRights accessRigths;
    /**
     * Rights chosen per person id; entries are never removed, so a person deselected and later
     * picked again gets their earlier rights back.
     */
    private HashMap<String, AccessRights> accessRightsHashMap;
    /**
     * Filled from the server's division flag or the switch, and sent with every share request.
     */
    private boolean divisionAccess;
    /**
     * Kept so a view attached later can be shown the current loading state in setView.
     */
    private boolean isLoading;
    /**
     * Token of the open picker dialog, or null when none is pending; only the bus event carrying
     * the same token is accepted.
     */
    private String selectPeopleCommunicationToken;

    public TaskSharePresenter(String taskId, String orderId) {
        selectedPeople = new ArrayList<>();
        accessRigths = AccessRights.WRITE;
        accessRightsHashMap = new HashMap<>();
        this.taskId = taskId;
        this.orderId = orderId;
        // Reloads task accesses on any task update; order accesses are not reloaded here.
        MyApp.getApp().getDataManager().registerSubscription(subscriptions, obj -> {
            if (obj instanceof TasksUpdatedEvent && taskId != null) {
                loadDataTask();
            }
        });
        // Needed for the @Subscribe handler to receive picker results.
        MyApp.getApp().getDataManager().getBus().register(this);
        // If both ids are set, both loads run and each starts its own new selectedPeople list.
        if (taskId != null) {
            loadDataTask();
        }
        if (orderId != null) {
            loadDataOrder();
        }
    }

    private void loadDataTask() {
        selectedPeople = new ArrayList<>();
        subscriptions.add(MyApp.getApp().getDataManager().getTaskAccesses(taskId)
                .subscribe(taskAccesses -> {
                    // The division flag is fetched before the empty check below, so the switch is
                    // set even when no one has access yet.
                    subscriptions.add(MyApp.getApp().getDataManager().getTask(taskId).subscribe(r -> {
                        if (mView != null)
                        mView.setOrganizationShareSwitch(divisionAccess = r.isDivisionAccess());
                    }, e -> {
                        Timber.e(e.getMessage());
                    }));
                    if (taskAccesses == null || taskAccesses.isEmpty()) {
                        return;
                    }
                    List<String> ids = new ArrayList<>();
                    // Ids keep the order of the access list; people are shown in the order
                    // getPeopleByIds returns them.
                    for (TaskAccess u : taskAccesses) {
                        ids.add(u.getPeopleId());
                    }
                    subscriptions.add(MyApp.getApp().getDataManager().getPeopleByIds(ids)
                            .subscribe(peoples -> {
                                for (People people : peoples) {
                                    SharePeopleModel peopleModel = new SharePeopleModel();
                                    peopleModel.setPeopleId(people.getId());
                                    peopleModel.setPeopleName(people.getName());
                                    peopleModel.setPeoplePhoto(people.getPhoto());
                                    // READ is the default for a returned person without a matching
                                    // access; with accesses [A: WRITE] and people [A], A ends up
                                    // with WRITE, and a later duplicate access for A would win.
                                    peopleModel.setAccessRights(AccessRights.READ);
                                    for (TaskAccess u : taskAccesses) {
                                        if (people.getId().equals(u.getPeopleId())) {
                                            peopleModel.setAccessRights(u.getRights());
                                        }
                                    }
                                    peopleModel.setPeopleStatus(people.getPosition());
                                    selectedPeople.add(peopleModel);
                                }
                                if (mView != null) {
                                    mView.showSelectPeople(selectedPeople);
                                }
                            }, e -> {
                                if (mView != null) {
                                    mView.showError(Utils.getErrorMessageThrowable(e));
                                }
                            }));
                }, e -> {
                    // Failure to load the access list is only logged, while a failure to load the
                    // people is shown to the user.
                    Timber.e(e.getMessage());
                }));
    }

    private void loadDataOrder() {
        selectedPeople = new ArrayList<>();
        // Same flow as loadDataTask, but accesses are requested with the "order" type and the flag
        // comes from the order.
        subscriptions.add(MyApp.getApp().getDataManager().getOrderAccesses(orderId, "order").subscribe(taskAccesses -> {
            subscriptions.add(MyApp.getApp().getDataManager().getOrderById(orderId).subscribe(r -> {
                if (mView != null)
                mView.setOrganizationShareSwitch(divisionAccess = r.isDivisionAccess());
            }, e -> {
                Timber.e(e.getMessage());
            }));
            if (taskAccesses == null || taskAccesses.isEmpty()) {
                return;
            }
            List<String> ids = new ArrayList<>();
            for (TaskAccess u : taskAccesses) {
                ids.add(u.getPeopleId());
            }
            subscriptions.add(MyApp.getApp().getDataManager().getPeopleByIds(ids)
                    .subscribe(peoples -> {
                        for (People people : peoples) {
                            SharePeopleModel peopleModel = new SharePeopleModel();
                            peopleModel.setPeopleId(people.getId());
                            peopleModel.setPeopleName(people.getName());
                            peopleModel.setPeoplePhoto(people.getPhoto());
                            peopleModel.setAccessRights(AccessRights.READ);
                            for (TaskAccess u : taskAccesses) {
                                if (people.getId().equals(u.getPeopleId())) {
                                    peopleModel.setAccessRights(u.getRights());
                                }
                            }
                            peopleModel.setPeopleStatus(people.getPosition());
                            selectedPeople.add(peopleModel);
                        }
                        if (mView != null) {
                            mView.showSelectPeople(selectedPeople);
                        }
                    }, e -> {
                        if (mView != null) {
                            mView.showError(Utils.getErrorMessageThrowable(e));
                        }
                    }));
        }, e -> {
            Timber.e(e.getMessage());
        }));
    }

    @Subscribe
    public void handleSelectedPeople(EventOrderPeoplesSelected event) {
        // TextUtils.equals treats two nulls as equal, so the match depends on both tokens.
        if (TextUtils.equals(selectPeopleCommunicationToken, event.getCommunicationToken())) {
            // Clearing the token makes any repeated event for the same request fail the match.
            selectPeopleCommunicationToken = null;
            subscriptions.add(MyApp.getApp().getDataManager().getPeopleByIds(new ArrayList<>(event.getPeoples()))
                    .subscribe(peoples -> {
                        if (selectedPeople == null) {
                            selectedPeople = new ArrayList<>();
                        }
                        // Current rights are remembered so people kept in the selection retain them.
                        for (SharePeopleModel spm : selectedPeople) {
                            accessRightsHashMap.put(spm.getPeopleId(), spm.getAccessRights());
                        }
                        // The list is rebuilt from the dialog's result, so people left out of the
                        // selection drop out here.
                        selectedPeople.clear();
                        for (People people : peoples) {
                            SharePeopleModel peopleModel = new SharePeopleModel();
                            peopleModel.setPeopleId(people.getId());
                            peopleModel.setPeopleName(people.getName());
                            peopleModel.setPeoplePhoto(people.getPhoto());
                            // New people start with READ; people already selected or whose rights
                            // were changed before keep them through the map.
                            if (accessRightsHashMap.get(people.getId()) == null) {
                                peopleModel.setAccessRights(AccessRights.READ);
                            } else {
                                peopleModel.setAccessRights(accessRightsHashMap.get(people.getId()));
                            }
                            peopleModel.setPeopleStatus(people.getPosition());
                            selectedPeople.add(peopleModel);
                        }
                        if (mView != null) {
                            mView.showSelectPeople(selectedPeople);
                        }

                    }, e -> {
                        if (mView != null) {
                            mView.showError(Utils.getErrorMessageThrowable(e));
                        }
                    }));
        }
    }

    @Override
    public void setView(TaskShareView view) {
        super.setView(view);
        // Replays the loading state onto a newly attached view; updateView needs mView to be
        // non-null.
        updateView();
    }

    private void updateView() {
        mView.setLoading(isLoading);
    }

    public void selectPeopleClicked() {
        // A fresh UUID per opening means a reply from an earlier dialog no longer matches.
        selectPeopleCommunicationToken = UUID.randomUUID().toString();
        mView.showPeopleSelectDialog(selectPeopleCommunicationToken, selectedPeople);
    }

    @Override
    public void freeResources() {
        super.freeResources();
        MyApp.getApp().getDataManager().getBus().unregister(this);
        if (subscriptions != null) {
            // Disposing the composite also cancels the nested loads added inside the outer
            // callbacks.
            subscriptions.dispose();
        }
    }

    public void shareClicked() {
        // Both requests are sent when both ids are set.
        if(taskId != null){
            shareTask();
        }
        if(orderId != null){
            shareOrder();
        }
    }

    private void shareTask(){
        // The payload lists each selected person with their current rights, plus the division
        // flag.
        AccessOutput accessOutput = new AccessOutput(taskId);
        accessOutput.setType("task");
        for (SharePeopleModel item : selectedPeople) {
            accessOutput.addPeople(item.getPeopleId(), item.getAccessRights());
        }
        accessOutput.setDivisionAccess(divisionAccess);
        isLoading = true;
        mView.setLoading(isLoading);
        // This subscription is not added to subscriptions, so freeResources does not cancel it;
        // its callbacks check mView before using it.
        MyApp.getApp().getDataManager().changeTaskAccess(accessOutput).subscribe ( result -> {
            if (mView != null) {
                mView.setLoading(false);
            }
            isLoading = false;
            if (mView == null) {
                return;
            }
            // A false result counts as a refused change and keeps the screen open with an error.
            if (result) {
                mView.showSuccess(MyApp.getApp().getString(R.string.share_task_successful));
                mView.close();
            } else {
                mView.showError(MyApp.getApp().getString(R.string.share_task_access_changing_error));
            }
        }, throwable -> {
            isLoading = false;
            if (mView != null) {
                mView.showError(Utils.getErrorMessageThrowable(throwable));
                mView.setLoading(false);
            }
        });
    }

    private void shareOrder(){
        AccessOutput accessOutput = new AccessOutput(orderId);
        accessOutput.setType("order");
        for (SharePeopleModel item : selectedPeople) {
            accessOutput.addPeople(item.getPeopleId(), item.getAccessRights());
        }
        accessOutput.setDivisionAccess(divisionAccess);
        isLoading = true;
        mView.setLoading(isLoading);
        // Same as shareTask but typed "order" and sent with the order id.
        MyApp.getApp().getDataManager().changeOrderAccess(accessOutput, orderId).subscribe ( result -> {
            if (mView != null) {
                mView.setLoading(false);
            }
            isLoading = false;
            if (mView == null) {
                return;
            }
            if (result) {
                mView.showSuccess(MyApp.getApp().getString(R.string.share_order_successful));
                mView.close();
            } else {
                mView.showError(MyApp.getApp().getString(R.string.share_order_access_changing_error));
            }
        }, throwable -> {
            isLoading = false;
            if (mView != null) {
                mView.showError(Utils.getErrorMessageThrowable(throwable));
                mView.setLoading(false);
            }
        });
    }

    public void acessRightsChanged(String peopleId, AccessRights newRights) {
        // Recorded in the map even when the person is not in the list, so the rights apply if that
        // person is selected later.
        accessRightsHashMap.put(peopleId, newRights);
        SharePeopleModel model = null;
        // Only the first model with this id is updated.
        for (SharePeopleModel spm : selectedPeople) {
            if (TextUtils.equals(spm.getPeopleId(), peopleId)) {
                model = spm;
                break;
            }
        }
        if (model != null) {
            model.setAccessRights(newRights);
        }
    }

    public void checkedStateChanged(boolean newState) {
        // Only stored here; it takes effect when shareClicked sends it.
        divisionAccess = newState;
    }

    /**
     * The person's rights remain in accessRightsHashMap, so re-selecting them restores those
     * rights.
     */
    public void peopleDeleted(String peopleId) {
        SharePeopleModel model = null;
        for (SharePeopleModel spm : selectedPeople) {
            if (TextUtils.equals(spm.getPeopleId(), peopleId)) {
                model = spm;
                break;
            }
        }
        selectedPeople.remove(model);
        mView.peopleDeleted(model);
    }
}
