/*
 * Keeps the working list of checkpoints and keeps the view in step with it. The list is created
 * lazily and changes through preselected checkpoints, bus events for created and modified
 * checkpoints, and deletions from the view. Every change goes through updateView, which sorts the
 * list by CustomCheckpoint's natural order and pushes it, along with the placeholder state, to the
 * view. The constructor registers on the app's event bus, so freeResources must be called to
 * unregister.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.models.events.EventCheckPointCreated;
import ru.wellalix.ceoboard.models.events.EventCheckPointDeleted;
import ru.wellalix.ceoboard.models.events.EventCheckPointModificated;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public class CheckPointListPresenter extends BasePresenter<CheckPointListView> {

    private List<CustomCheckpoint> checkpointList;

    public CheckPointListPresenter() {
        MyApp.getApp().getDataManager().getBus().register(this);
    }

    public void addNewCheckpointClicked() {
        // null asks the view to open the screen for a new checkpoint.
        mView.openCheckPointDialog(null);
    }

    @Subscribe
    public void handleNewCheckpoint(EventCheckPointCreated event) {
        if (checkpointList == null) {
            checkpointList = new ArrayList<>();
        }
        checkpointList.add(event.getCheckpoint());
        updateView();
    }

    @Subscribe
    public void handleModificatedCheckpoint(EventCheckPointModificated event) {
        if (checkpointList == null) {
            checkpointList = new ArrayList<>();
        }

        // The lookup relies on CustomCheckpoint.equals, so the event may carry a different
        // instance. Its fields are copied into the stored element, and an unknown checkpoint is
        // ignored with no view update.
        int oldPointIndex = checkpointList.indexOf(event.getCheckpoint());
        if (oldPointIndex > -1) {
            CustomCheckpoint customCheckpoint = checkpointList.get(oldPointIndex);
            customCheckpoint.setDeadline(event.getCheckpoint().getDeadline());
            customCheckpoint.setDescription(event.getCheckpoint().getDescription());
            customCheckpoint.setHeader(event.getCheckpoint().getHeader());

            updateView();
        }
    }

    @Override
    public void freeResources() {
        super.freeResources();
        MyApp.getApp().getDataManager().getBus().unregister(this);
    }

    public void setPreselectedCheckpoints(ArrayList<CustomCheckpoint> precheckedCheckpoints) {
        if (precheckedCheckpoints != null) {
            if (checkpointList == null) {
                checkpointList = new ArrayList<>();
            }
            checkpointList.addAll(precheckedCheckpoints);
            updateView();
        }
    }

    @Override
    public void setView(CheckPointListView view) {
        super.setView(view);
        updateView();
    }

    /**
     * Does nothing while no view is attached; earlier changes appear on the next call, such as the
     * one in setView. Sorting in place matters because the adapter numbers rows by position.
     */
    private void updateView() {
        if (mView != null) {
            if (checkpointList != null) {
                Collections.sort(checkpointList);
            }
            mView.setCheckpoints(checkpointList);
            if (checkpointList == null || checkpointList.isEmpty()) {
                mView.showNoCheckpointsPlaceholder(true);
            } else {
                mView.showNoCheckpointsPlaceholder(false);
            }
        }
    }

    public void checkpointDeleted(CustomCheckpoint checkpoint) {
        checkpointList.remove(checkpoint);
        updateView();
        // Other subscribers learn of the deletion after this list and the view are updated.
        MyApp.getApp().getDataManager().getBus().post(new EventCheckPointDeleted(checkpoint));
    }

    public void onPointClick(CustomCheckpoint customCheckpoint, int position) {
        // position is not used; the checkpoint alone identifies what to edit.
        mView.openCheckPointDialog(customCheckpoint);
    }
}
