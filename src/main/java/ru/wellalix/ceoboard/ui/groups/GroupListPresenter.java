/*
 * Loads groups from the app's data manager into the attached view, and posts a picker's selection
 * on the app's event bus. It registers on the bus when constructed and unregisters when the view
 * is set to null; attaching a view again does not register it again. Every callback checks mView,
 * since the view can be detached while a load runs.
 */
package ru.wellalix.ceoboard.ui.groups;

import com.squareup.otto.Bus;

import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.models.events.EventSelectGroups;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class GroupListPresenter extends BasePresenter<GroupListView> {
    private Bus bus;

    private static final String TAG = GroupListPresenter.class.getSimpleName();

    public GroupListPresenter() {
        bus = MyApp.getApp().getDataManager().getBus();
        bus.register(this);
    }

    @Override
    public void setView(GroupListView mView) {
        // A null view is treated as teardown, so the bus registration ends with the view.
        if (mView == null) {
            if (bus != null) {
                try {
                    bus.unregister(this);
                } catch (Exception e) {
                    // Any exception from unregistering is logged and swallowed, so detaching
                    // always reaches super.setView.
                    Utils.logException(this, e);
                }
            }

        }
        super.setView(mView);
    }

    public void getData() {
        // Stored in the base class field. An empty result shows the no-data state with a retry
        // that reruns getData, and the empty list is still displayed.
        subscription = MyApp.getApp()
                .getDataManager().getListGroup()
                .subscribe(data -> {
                    if (mView != null) {
                        mView.hideError();
                        mView.displayNoData(true, null, "");
                        if (data.size() == 0) {
                            mView.displayNoData(false, (v) -> getData(), "");
                        }
                        mView.displayList(data);
                    }
                }, throwable -> {
                    // Failures are logged even with no view attached, before the message is shown.
                    Utils.logException(this, throwable);
                    if (mView != null) {
                        mView.showError(Utils.getErrorMessageThrowable(throwable));
                    }
                });
    }

    /**
     * Only stops the spinner; no data is reloaded.
     */
    public void startUpdate() {
        if (mView != null) {
            mView.setRefreshing(false);
        }
    }


    public void sendData(List<Group> listSelected) {
        // Posts for any selection, empty included, so listeners also learn when everything was
        // cleared.
        if (listSelected.size() >= 0) {
            bus.post(new EventSelectGroups(listSelected));
        }

        if (mView != null) {
            // Closing after the post lets the previous screen receive the selection first.
            mView.closeFragment();
        }
    }
}
