/*
 * Callbacks the presenter drives: it shows the loaded person and favorite state, launches intents
 * with or without a result code, toggles action visibility and SMB mode, and opens task creation.
 */
package ru.wellalix.ceoboard.ui.peopleInfo;

import android.content.Intent;

import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface PeopleInfoView extends BasePresenter.BaseView {
    void displayInfo(People people);
    void displayFab (boolean isFavorite);
    void startActivityIntent(Intent intent);
    void startActivityIntentForResult(Intent intent, int code);
    void setSmbState(boolean smbState);
    void displayActions(boolean isActionsDisplayed);
    void openCreateTask(String id);
}
