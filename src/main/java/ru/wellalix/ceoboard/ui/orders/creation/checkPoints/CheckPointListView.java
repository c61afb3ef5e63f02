/*
 * Calls the checkpoint list presenter makes on its screen: open the checkpoint editor, show a
 * list, and toggle the empty placeholder.
 */
package ru.wellalix.ceoboard.ui.orders.creation.checkPoints;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface CheckPointListView extends BasePresenter.BaseView {
    void openCheckPointDialog(CustomCheckpoint customCheckpoint);

    void setCheckpoints(List<CustomCheckpoint> checkpointList);

    void showNoCheckpointsPlaceholder(boolean isShow);
}
