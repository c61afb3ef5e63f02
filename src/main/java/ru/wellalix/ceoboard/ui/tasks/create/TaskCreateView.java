/*
 * Callbacks through which TaskCreatePresenter drives the task-creation screen: field layout,
 * importance theme, loading state, attachments, the file chooser, the fallback dialog for failed
 * creation and closing.
 */
package ru.wellalix.ceoboard.ui.tasks.create;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.tasks.data_fields.controllers.DataFieldController;

public interface TaskCreateView extends BasePresenter.BaseView {
    void showFields(List<DataFieldController> controllers);
    void setTheme(Importance importance);
    void close();
    void setLoading(boolean isLoading);
    void showCreateUnsyncronizedDialog();
    void updateAttachments(List<FileAttachmentForView> attachments);
    void openChooseFileDialog();
}
