/*
 * Screen contract for the details presenter: showing the business process, auditor and author,
 * opening a person's screen, and replacing the displayed attachment list.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.description;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface TaskDetailsView extends BasePresenter.BaseView {

    void showBusinessProcess(BusinessProcessType buisnesProcessType);

    void showTaskAuditor(People auditor);

    void showTaskAuthor(People author);

    void openPeople(People people);

    /**
     * Receives each list emitted by the attachment stream.
     */
    void updateAttachments(List<FileAttachmentForView> attachments);
}
