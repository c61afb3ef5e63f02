/*
 * Pairs a group title with its list of notifications as a plain holder. The constructor and the
 * setter keep the list reference they are given, so the initial empty list is replaced and the
 * caller's list is shared, not copied.
 */
package ru.wellalix.ceoboard.ui.notifications;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.Notification;

public class NotificationGroups {
    private List<Notification> notifications = new ArrayList<>();
    private String groupTitle;

    public NotificationGroups(List<Notification> mNotifications, String mGroupTitle) {
        this.notifications = mNotifications;
        this.groupTitle = mGroupTitle;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }
}
