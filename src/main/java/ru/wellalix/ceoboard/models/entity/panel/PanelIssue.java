/*
 * Models an issue attached to a deal. Gson deserializes it and ORMLite stores it under its id. The
 * resolved People in user is not a column and is attached through setUser.
 */
package ru.wellalix.ceoboard.models.entity.panel;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import ru.wellalix.ceoboard.models.entity.People;

public class PanelIssue {
    /**
     * Int status codes 0 to 4, the same type that getStatusNum returns, so callers can compare the
     * two.
     */
    public static final int STATUS_IN_PROGRESS = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_OVERDUE = 2;
    public static final int STATUS_CHECKING = 3;
    public static final int STATUS_OTHER = 4;

    @SerializedName("userid")
    @DatabaseField
    private String userId;
    @DatabaseField
    private String status;
    @DatabaseField
    private String number;
    @DatabaseField
    private String title;
    @DatabaseField
    private long date;
    @DatabaseField(id = true)
    private String id;
    /**
     * dateTo comes from the dateto key and, like date, is kept as a long without conversion.
     */
    @SerializedName("dateto")
    @DatabaseField
    private long dateTo;
    @SerializedName("statusnumber")
    @DatabaseField
    private int statusNumber;
    @DatabaseField
    private String dealId;
    /**
     * Not a column, so an issue loaded from ORMLite has null here until setUser runs.
     */
    private People user;

    @SerializedName("statusnum")
    private int statusNum;

    public String getStatus() {
        return status;
    }

    public String getDealId() {
        return dealId;
    }

    public void setDealId(String dealId) {
        this.dealId = dealId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns statusNumber, which is read from the statusnumber key and stored as a column.
     */
    public int getStatusNum() {
        return statusNumber;
    }

    public People getUser() {
        return user;
    }

    public void setUser(People user) {
        this.user = user;
    }

    public String getUserId() {
        return userId;
    }

    public String getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getDateTo() {
        return dateTo;
    }
}
