/*
 * Body that marks one notification as read or unread, sending its id and a status string.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

public class NotificationRead {
    private static final String READ_VALUE = "read";
    private static final String UNREAD_VALUE = "unread";

    @SerializedName("id")
    private String notificationId;
    @SerializedName("status")
    private String read = "";

    public NotificationRead(String id, boolean isRead) {
        this.notificationId = id;
        // Maps true to "read" and false to "unread", so the status sent is always one of these two
        // values.
        this.read = isRead ? READ_VALUE : UNREAD_VALUE;
    }
}
