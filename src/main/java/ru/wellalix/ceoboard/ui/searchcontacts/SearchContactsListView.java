package ru.wellalix.ceoboard.ui.searchcontacts;

import java.util.List;

import ru.wellalix.ceoboard.models.database.ContactSearchResult;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

/**
 * Screen the presenter drives. Calls arrive only while a view is attached: the presenter checks
 * mView for null and stops its subscription when the view is set to null.
 */
public interface SearchContactsListView extends BasePresenter.BaseView {

    /**
     * Отображает найденный список результатов
     *
     * @param contactSearchResults список найденных результатов
     */
    void showSearchResultsList(List<ContactSearchResult> contactSearchResults);

    /**
     * Обновляет список найденных результатов
     *
     * @param contactSearchResults список найденных результатов
     */
    void updateSuggestions(List<ContactSearchResult> contactSearchResults);

    /**
     * Выбирает найденный элемент
     *
     * @param idSelectedItem идентификатор выбранного элемента
     */
    void selectItem(String idSelectedItem);

    /**
     * Устанавливает видимость для списка результатов поиска или заглушки с текстом отсутствия результатов
     *
     * @param searchText текст, который искали
     * @param isListResultsVisible видимость
     */
    void setVisibilityOfSearchResults(String searchText, boolean isListResultsVisible);
}
