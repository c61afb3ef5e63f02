/*
 * Callbacks the people-list presenter uses to pass lists, progress state, the SMB setting and the
 * selected person to the screen.
 */
package ru.wellalix.ceoboard.ui.peoples;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * View для управления данными списка сотрудников
 */

public interface PeopleListView extends BasePresenter.BaseView {
    void displayList(List<People> peopleList);
    void setRefreshFlag(boolean refreshFlag);
    void setSmbState(boolean state);

    void selectItem(String idPeople);
}
