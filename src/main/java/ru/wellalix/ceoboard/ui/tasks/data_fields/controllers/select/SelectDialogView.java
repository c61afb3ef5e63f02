/*
 * View contract for the selection dialog, adding a callback that receives the loaded dictionary
 * elements.
 */
package ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.select;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.DictionaryElement;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface SelectDialogView extends BasePresenter.BaseView {
    void showElements(List<DictionaryElement> dictionaryElements);
}
