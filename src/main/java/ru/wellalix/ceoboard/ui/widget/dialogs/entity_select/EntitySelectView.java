/*
 * Callbacks the presenter uses to show the full or filtered list, set and clear check marks, reset
 * the search field and close the dialog.
 */
package ru.wellalix.ceoboard.ui.widget.dialogs.entity_select;

import java.util.List;
import java.util.Set;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.widget.dialogs.entity_select.util.EntityViewModel;

public interface EntitySelectView extends BasePresenter.BaseView {
    /**
     * Показываем список
     */
    void showEntityModels(List<EntityViewModel> entityViewModels);

    /**
     * Отмечаем в списке сущность
     */
    void entityChecked(EntityViewModel entityViewModel);

    /**
     * Снимаем в списке отметку
     */
    void entityUnchecked(EntityViewModel data);

    /**
     * Выставляем отмеченные сущности
     */
    void setCheckedEntities(Set<EntityViewModel> selectedModels);

    /**
     * Закрыть диалог
     */
    void close();

    /**
     * Shows the filtered list; clearSearchResults calls hideSearchResults after restoring the full
     * list.
     */
    void showSearchResults(List<EntityViewModel> results);

    void hideSearchResults();

    /**
     * Called on back press after the presenter has already reset its query, so only the input
     * field is left to clear.
     */
    void clearSearchView();
}
