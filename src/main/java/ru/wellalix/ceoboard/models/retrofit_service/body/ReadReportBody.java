/*
 * Body that sets one report's status to "read" or "unread". Both fields are final and fixed at
 * construction.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

public class ReadReportBody {
    private static final String STATUS_UNREAD = "unread";
    private static final String STATUS_READ = "read";

    private final String id;
    private final String status;

    public ReadReportBody(String id, boolean isRead) {
        this.id = id;
        this.status = isRead ? STATUS_READ : STATUS_UNREAD;
    }

    /**
     * The single-argument form always marks the report as read.
     */
    public ReadReportBody(String id) {
        this(id, true);
    }
}
