/*
 * Callbacks the people-select presenter uses to drive its screen: it replaces the list, adds,
 * removes or clears chips, shows loading, passes search history, lists search results, shows
 * frequent contacts and closes.
 */
package ru.wellalix.ceoboard.ui.peoples.people_select;

import com.lapism.searchview.adapter.SearchItem;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface PeopleSelectView extends BasePresenter.BaseView {
    void setPeopleList(List<People> peopleList);
    void addChip(People people);
    void deleteChip(People people);
    void close();
    void setLoading(boolean loading);
    void clearChips();
    void addListSearchHistory(List<SearchItem> list);
    void displayListSearch(List<People> list);
    void showFrequentlyUsedContacts(List<People> frequentlyUsedContacts, long maxContactsToShow);
}
