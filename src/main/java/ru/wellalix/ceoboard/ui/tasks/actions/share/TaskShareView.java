/*
 * Lists what the share presenter calls on its screen: showing the people list, opening the picker
 * with a token, removing a person, and setting the division switch.
 */
package ru.wellalix.ceoboard.ui.tasks.actions.share;

import java.util.List;

import ru.wellalix.ceoboard.ui.tasks.actions.TaskActionView;

public interface TaskShareView extends TaskActionView {

    void showSelectPeople(List<SharePeopleModel> people);

    void addSelectedPeople(SharePeopleModel model);

    void showPeopleSelectDialog(String communicationToken, List<SharePeopleModel> selectedPeople);

    void peopleDeleted(SharePeopleModel model);

    void setOrganizationShareSwitch(boolean checked);

    @Override
    void close();
}
