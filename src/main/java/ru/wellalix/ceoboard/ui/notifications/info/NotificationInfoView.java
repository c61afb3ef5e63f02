/*
 * Callbacks that NotificationInfoPresenter uses to drive the notification screen: show it, refresh
 * attachments, toggle loading and close after deletion. Other calls, such as showError and
 * openBaseDocument, come from the extended interfaces.
 */
package ru.wellalix.ceoboard.ui.notifications.info;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.entity.tasks.FileAttachmentForView;
import ru.wellalix.ceoboard.ui.DocumentBaseView;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface NotificationInfoView extends BasePresenter.BaseView, DocumentBaseView {
    void closeFragment();
    void displayNotification(Notification notification);
    void updateAttachments(List<FileAttachmentForView> files);

    void setLoading(boolean isLoading);
}
