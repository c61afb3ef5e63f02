/*
 * Response holding notification groups from the "notifications_groups" key and a public version
 * number, along with the inherited error. A missing version reads as zero.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.NotificationGroup;

public class GetNotificationGroupsResponses extends RestApiResponse {
    @SerializedName("notifications_groups")
    private List<NotificationGroup> notificationGroups;
    public long version;

    public List<NotificationGroup> getNotificationGroups() {
        return notificationGroups;
    }
}
