/*
 * Response with notifications and the ids of notifications to delete, both read by field name. It
 * also carries a public version and the inherited error, and Jackson skips unknown keys.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Notification;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetNotificationsResponse extends RestApiResponse {
    private List<String> notifications_to_delete;
    private List<Notification> notifications;
    public long version;

    public List<String> getNotifications_to_delete() {
        return notifications_to_delete;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }
}
