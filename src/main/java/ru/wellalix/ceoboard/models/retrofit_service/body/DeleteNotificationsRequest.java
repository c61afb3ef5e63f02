/*
 * Sends a list of notification ids under the key "notifications" to have them deleted. The nested
 * response type reads a success flag and an id list under the key "notifications_to_delete".
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeleteNotificationsRequest {

    @SerializedName("notifications")
    private List<String> notificationIdList;

    public DeleteNotificationsRequest(List<String> notificationIdList) {
        this.notificationIdList = notificationIdList;
    }

    public static class DeleteNotificationsResponse {
        boolean success;
        @SerializedName("notifications_to_delete")
        private List<String> notificationIdList;

        public DeleteNotificationsResponse(boolean success, List<String> notificationIdList) {
            this.success = success;
            this.notificationIdList = notificationIdList;
        }

        public boolean isSuccess() {
            return success;
        }

        public List<String> getNotificationIdList() {
            return notificationIdList;
        }
    }

}
