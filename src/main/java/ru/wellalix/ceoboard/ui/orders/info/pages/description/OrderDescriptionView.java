/*
 * Callbacks the presenter uses to fill the order description page: the description text, the
 * attachment list, the base document title and a loading indicator, plus the shared base view
 * calls and base document navigation.
 */
package ru.wellalix.ceoboard.ui.orders.info.pages.description;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.ui.DocumentBaseView;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface OrderDescriptionView extends BasePresenter.BaseView, DocumentBaseView {

    void showDescription(String description);

    void updateAttachments(List<FileAttachmentForView> attachments);

    void showDocumentBase(String title);

    void setLoading(boolean loading);


}
