/*
 * Builds the JSON body for creating an order through chained setters, each of which returns this.
 * The people and notification-channel setters keep only the id string of each object they are
 * given. Setters can be called in any order, and each call replaces the field's earlier value. A
 * field that is never set keeps its Java default: 0 for the longs, false for allowEditing, null
 * for references. Several fields are sent under snake_case keys through @SerializedName.
 */
package ru.wellalix.ceoboard.models.retrofit_service.body;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.NotificationChanel;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.enums.CheckpointsType;
import ru.wellalix.ceoboard.models.entity.enums.DayOfWeek;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;

public class CreateOrderParamsHolder {
    private String title;
    private long deadline;
    private Importance importance;
    @SerializedName("allow_editing")
    private boolean allowEditing;
    private String description;
    private String author;
    private List<String> assignees;
    private List<String> auditors;
    private List<String> notifications;
    @SerializedName("check_start_date")
    private long checkStartDate;
    @SerializedName("custom_checkpoints")
    private List<CustomCheckpoint> customCheckpoints;
    @SerializedName("week_days")
    private List<DayOfWeek> weekDays;
    private List<String> attachments;
    @SerializedName("root_object")
    private DocumentBase documentBase;
    private CheckpointsType checkpointsType;

    public CreateOrderParamsHolder setTitle(String title) {
        this.title = title;
        return this;
    }

    public CreateOrderParamsHolder setDeadline(long deadline) {
        this.deadline = deadline;
        return this;
    }

    public CreateOrderParamsHolder setImportance(Importance importance) {
        this.importance = importance;
        return this;
    }

    public CreateOrderParamsHolder setAllowEditing(boolean allowEditing) {
        this.allowEditing = allowEditing;
        return this;
    }

    public CreateOrderParamsHolder setDescription(String description) {
        this.description = description;
        return this;
    }

    public CreateOrderParamsHolder setAuthor(String author) {
        this.author = author;
        return this;
    }

    /**
     * Reduces each People to its id and keeps them in the same order, so two people yield a
     * two-element id list.
     */
    public CreateOrderParamsHolder setAssignees(List<People> assignees) {
        final List<String> ids = new ArrayList<>();
        // A null argument skips the loop, so the field gets an empty list rather than null.
        if (assignees != null) {
            for (final People people : assignees) {
                // Every element must be non-null, because getId is called on each one.
                ids.add(people.getId());
            }
        }
        // A fresh list is always assigned, so a second call replaces the earlier ids instead of
        // adding to them.
        this.assignees = ids;
        return this;
    }

    public CreateOrderParamsHolder setAuditors(List<People> auditors) {
        final List<String> ids = new ArrayList<>();
        if (auditors != null) {
            for (final People people : auditors) {
                ids.add(people.getId());
            }
        }
        this.auditors = ids;
        return this;
    }

    /**
     * Works like setAssignees, but keeps the ids of notification channels and turns a null
     * argument into an empty list.
     */
    public CreateOrderParamsHolder setNotifications(List<NotificationChanel> notifications) {
        final List<String> ids = new ArrayList<>();
        if (notifications != null) {
            for (final NotificationChanel chanel : notifications) {
                ids.add(chanel.getId());
            }
        }
        this.notifications = ids;
        return this;
    }

    public CreateOrderParamsHolder setCheckpointsType(CheckpointsType checkpointsType) {
        this.checkpointsType = checkpointsType;
        return this;
    }

    public CreateOrderParamsHolder setCheckStartDate(long checkStartDate) {
        this.checkStartDate = checkStartDate;
        return this;
    }

    /**
     * Stores the caller's list reference as given, so a null argument stays null, unlike the
     * id-list setters above.
     */
    public CreateOrderParamsHolder setCustomCheckpoints(List<CustomCheckpoint> customCheckpoints) {
        this.customCheckpoints = customCheckpoints;
        return this;
    }

    public CreateOrderParamsHolder setWeekDays(List<DayOfWeek> weekDays) {
        this.weekDays = weekDays;
        return this;
    }

    public CreateOrderParamsHolder setAttachments(List<String> attachments) {
        this.attachments = attachments;
        return this;
    }

    public CreateOrderParamsHolder setDocumentBase(DocumentBase documentBase) {
        this.documentBase = documentBase;
        return this;
    }

    /**
     * Only title, deadline, importance, description, assignees and auditors have getters here, and
     * assignees and auditors are returned as id strings.
     */
    public String getTitle() {
        return title;
    }

    public long getDeadline() {
        return deadline;
    }

    public Importance getImportance() {
        return importance;
    }

    public String getDescription() {
        return description;
    }

    public List<String> getAssignees() {
        return assignees;
    }

    public List<String> getAuditors() {
        return auditors;
    }
}
