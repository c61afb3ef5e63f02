/*
 * Extends CEOBoardResponse with reference lists: notification channels, deadline change request
 * reasons and an Analytics block read from the "analytics" key.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.DeadlineChangeReason;
import ru.wellalix.ceoboard.models.entity.NotificationChanel;

public class GetDictionariesResponse extends CEOBoardResponse {
    /**
     * Public constants reused as the SerializedName keys below, so changing one changes the JSON
     * key as well.
     */
    public static final String NOTIFICATION_CHANELS_REFERENCE = "notification_channels";
    public static final String DEADLINE_CHANGE_REASON_REFERENCE = "deadline_change_request_reasons";
    @SerializedName(NOTIFICATION_CHANELS_REFERENCE)
    private List<NotificationChanel> notificationChanels;
    @SerializedName(DEADLINE_CHANGE_REASON_REFERENCE)
    private List<DeadlineChangeReason> deadlineChangeReasons;
    private Analytics analytics;

    public List<NotificationChanel> getNotificationChanels() {
        return notificationChanels;
    }

    public List<DeadlineChangeReason> getDeadlineChangeReasons() {
        return deadlineChangeReasons;
    }

    public Analytics getAnalytics() {
        return analytics;
    }
}
