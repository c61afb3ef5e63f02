/*
 * Contract the presenter uses to drive the notification list screen: the loading state, groups,
 * received and sent notifications, error rollback for a single item, and navigation to a
 * notification or to creating one.
 */
package ru.wellalix.ceoboard.ui.notifications;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Notification;
import ru.wellalix.ceoboard.models.entity.NotificationCreate;
import ru.wellalix.ceoboard.models.entity.NotificationGroup;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface NotificationView extends BasePresenter.BaseView {


    void setLoading(boolean value);

    void setNotificationGroups(List<NotificationGroup> notificationGroups);

    void showNotifications(List<Notification> listNotification);

    void setNotificationCreated(List<NotificationCreate> strings);

    void updateNotificationError(Notification notification);

    void openNotification(Notification data);

    void openNotificationCreation();
}
