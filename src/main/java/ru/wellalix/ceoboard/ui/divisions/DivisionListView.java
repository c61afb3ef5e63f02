/*
 * Callbacks the division presenter uses to drive its screen: show a list, toggle the spinner,
 * close the screen.
 */
package ru.wellalix.ceoboard.ui.divisions;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Division;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Подразделения
 */

public interface DivisionListView extends BasePresenter.BaseView {

    void displayList(List<Division> list);

    void setRefreshing(boolean show);

    void closeFragment();
}
