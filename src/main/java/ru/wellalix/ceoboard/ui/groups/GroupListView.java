/*
 * Callbacks the group presenter uses on its screen: show groups, toggle the spinner, close the
 * screen.
 */
package ru.wellalix.ceoboard.ui.groups;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Group;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Группы
 */

public interface GroupListView extends BasePresenter.BaseView {

    void displayList(List<Group> list);

    void setRefreshing(boolean show);

    void closeFragment();
}
