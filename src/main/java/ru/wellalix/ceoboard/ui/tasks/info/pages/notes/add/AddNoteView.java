/*
 * Contract the presenters use to drive the note screen: loading state, date and time pickers
 * tagged with a token, field rendering, title change and closing, plus the messages inherited from
 * BaseView.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.notes.add;

import java.util.List;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;
import ru.wellalix.ceoboard.ui.tasks.utils.DateHolder;

public interface AddNoteView extends BasePresenter.BaseView {
    void setLoading(boolean isViewLoading);
    void showTimePicker(DateHolder dateHolder, String communicationToken);
    void showDatePicker(DateHolder dateHolder, String communicationToken);
    void showFields(List<DataFieldController> dataFieldControllers);
    void setDate(DateHolder dateHolder);
    void close();
    void setTitle(String title);
}
