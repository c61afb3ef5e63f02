/*
 * A task kept both as a row of the ORMLite table "Tasks" and as a JSON object read and written by
 * Jackson and Gson, whose annotations map snake_case keys to camelCase fields. Only fields marked
 * @DatabaseField become columns. The access list, root object, history, people, notes, business
 * process type, events and attachments live only in memory and are attached through setters or
 * filled during deserialization. The TaskCreateBody constructor builds a task created on this
 * device: it gets a random id, keeps the request as creation JSON and is flagged as not
 * synchronized. Equality and hashing depend on the id alone.
 */
package ru.wellalix.ceoboard.models.entity.tasks;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;
import java.util.UUID;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.People;
import ru.wellalix.ceoboard.models.entity.SyncronizableEntity;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.entity.tasks.business_processes.BusinessProcessType;
import ru.wellalix.ceoboard.models.entity.tasks.events.TaskEvent;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskCreateBody;

@DatabaseTable(tableName = "Tasks")
@JsonIgnoreProperties (ignoreUnknown = true)
public class Task extends SyncronizableEntity{

    // Known values for the type column, which is assigned through setType.
    public static final String TYPE_UNASSIGNED = "unassigned";
    public static final String TYPE_INPROGRESS = "inprogress";

    // Primary key of the Tasks table; it comes from JSON for received tasks and from a random UUID
    // for tasks built from a TaskCreateBody.
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    // The JSON key "author" carries only the author's id; the resolved People object is held
    // separately in authorObject.
    @DatabaseField
    @JsonProperty ("author")
    @SerializedName ("author")
    private String authorId;

    @DatabaseField
    @JsonProperty ("auditor")
    @SerializedName ("auditor")
    private String auditorId;

    @DatabaseField
    @JsonProperty ("business_process_template_id")
    @SerializedName ("business_process_template_id")
    private String busnessProcessTemplateId;

    @DatabaseField
    @JsonProperty ("business_process_type_id")
    @SerializedName ("business_process_type_id")
    private String busnessProcessTypeId;

    @DatabaseField
    private String number;

    // Both timestamps are primitive longs, so they read 0 when absent; the create-body constructor
    // sets deadline but leaves createdAt at 0.
    @DatabaseField
    @JsonProperty ("created_at")
    @SerializedName ("created_at")
    private long createdAt;

    @DatabaseField
    @JsonProperty ("deadline")
    @SerializedName ("deadline")
    private long deadline;

    @DatabaseField
    private boolean vip;

    @DatabaseField
    private String type;

    // Stored through ORMLite's enum handling; the create-body constructor defaults it to NORMAL.
    @DatabaseField
    private Importance importance;

    @DatabaseField
    @JsonProperty ("is_read")
    @SerializedName ("is_read")
    private boolean isRead;

    @DatabaseField
    @JsonProperty ("requested_deadline_change")
    @SerializedName ("requested_deadline_change")
    private boolean requestedDeadlineChange;

    @DatabaseField
    private String description;

    // Unlike documentBase below, this reference is a column; the full root object from
    // "root_object" is not stored in this table.
    @JsonProperty ("root_document")
    @SerializedName ("root_document")
    @DatabaseField
    private String rootDocument;

    // Per-person rights from the JSON "access" array; not a column, since each TaskAccess is its
    // own row linked back through its taskId.
    @JsonProperty ("access")
    @SerializedName ("access")
    private List<TaskAccess> access;

    @JsonProperty ("division_access")
    @SerializedName("division_access")
    @DatabaseField
    private boolean divisionAccess;

    @JsonProperty ("root_object")
    @SerializedName ("root_object")
    private DocumentBase documentBase;

    // This and the following fields have no @DatabaseField, so they are lost when a Task is
    // reloaded from the database unless set again.
    private List<TaskHistoryItem> history;

    private People authorObject;

    private People auditorObject;

    private List<TaskNote> notes;

    private BusinessProcessType buisnessProcessType;

    private List<TaskEvent> events;

    private List<FileAttachment> attachments;

    // Steps run in order: id, creation JSON and sync flag first, then the fields read from the
    // request. A data map without "title" leaves the title null.
    public Task(TaskCreateBody requestBody) {
        this.id = UUID.randomUUID().toString();
        // The whole request body is serialized with Gson and stored, so the original create
        // request can be rebuilt from this task.
        setCreationJson(new Gson().toJson(requestBody));
        setSyncronized(false);
        this.importance = Importance.NORMAL;
        this.title = (String) requestBody.getData().get("title");
        this.isRead = true;
        // The value must already be a java.lang.Long: a missing key throws NullPointerException on
        // unboxing, and an Integer throws ClassCastException.
        this.deadline = (Long) requestBody.getData().get("deadline");
        // Requires a current user to be set in MyApp; the author is always the local user, never
        // taken from the request.
        this.authorId = MyApp.getApp().getCurrentUser().getId();
        this.busnessProcessTemplateId = requestBody.getBusinessProcessTemplateId();
    }

    // No-arg constructor that ORMLite and Jackson use to create instances before filling fields.
    public Task(){
    }

    public void setDivisionAccess(boolean divisionAccess) {
        this.divisionAccess = divisionAccess;
    }

    public boolean isDivisionAccess() {
        return divisionAccess;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuditorId() {
        return auditorId;
    }

    public String getBusnessProcessTemplateId() {
        return busnessProcessTemplateId;
    }

    public String getBusnessProcessTypeId() {
        return busnessProcessTypeId;
    }

    public String getNumber() {
        return number;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public long getDeadline() {
        return deadline;
    }

    public boolean isVip() {
        return vip;
    }

    public Importance getImportance() {
        return importance;
    }

    public boolean isRead() {
        return isRead;
    }

    public boolean isRequestedDeadlineChange() {
        return requestedDeadlineChange;
    }

    public String getDescription() {
        return description;
    }

    public String getRootDocument() {
        return rootDocument;
    }

    // Excluded from Jackson, because a getter named getAuthor would map to the "author" property
    // that authorId already uses for the plain id.
    @JsonIgnore
    public People getAuthor() {
        return authorObject;
    }

    public void setAuthor(People authorObject) {
        this.authorObject = authorObject;
    }

    public List<TaskHistoryItem> getHistory() {
        return history;
    }

    public List<TaskNote> getNotes() {
        return notes;
    }

    public void setAuditor(People auditor) {
        this.auditorObject = auditor;
    }

    // Excluded from Jackson for the same reason as getAuthor: "auditor" is the JSON name of
    // auditorId.
    @JsonIgnore
    public People getAuditor() {
        return auditorObject;
    }

    public void setBuisnessProcessType(BusinessProcessType buisnessProcessType) {
        this.buisnessProcessType = buisnessProcessType;
    }

    public BusinessProcessType getBusinessProcessType() {
        return buisnessProcessType;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public List<TaskEvent> getEvents() {
        return events;
    }

    public void setEvents(List<TaskEvent> events) {
        this.events = events;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<TaskAccess> getAccess() {
        return access;
    }

    public DocumentBase getDocumentBase() {
        return documentBase;
    }

    public void setDocumentBase(DocumentBase documentBase) {
        this.documentBase = documentBase;
    }

    // Appends the superclass string, so the sync state from SyncronizableEntity appears after the
    // task fields.
    @Override
    public String toString() {
        return "Task{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", authorId='" + authorId + '\'' +
                ", auditorId='" + auditorId + '\'' +
                ", busnessProcessTemplateId='" + busnessProcessTemplateId + '\'' +
                ", busnessProcessTypeId='" + busnessProcessTypeId + '\'' +
                ", number='" + number + '\'' +
                ", createdAt=" + createdAt +
                ", deadline=" + deadline +
                ", vip=" + vip +
                ", type='" + type + '\'' +
                ", importance=" + importance +
                ", isRead=" + isRead +
                ", requestedDeadlineChange=" + requestedDeadlineChange +
                ", description='" + description + '\'' +
                ", rootDocument='" + rootDocument + '\'' +
                ", access=" + access +
                ", divisionAccess=" + divisionAccess +
                ", history=" + history +
                ", authorObject=" + authorObject +
                ", auditorObject=" + auditorObject +
                ", notes=" + notes +
                ", buisnessProcessType=" + buisnessProcessType +
                ", events=" + events +
                ", attachments=" + attachments +
                "} " + super.toString();
    }


    // Compares only id and requires the exact same class. Two tasks that both have a null id count
    // as equal.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Task task = (Task) o;

        return id != null ? id.equals(task.id) : task.id == null;

    }

    // Matches equals: it hashes only the id and gives 0 for a null id.
    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public void setBusnessProcessTemplateId(String busnessProcessTemplateId) {
        this.busnessProcessTemplateId = busnessProcessTemplateId;
    }

    public void setBusnessProcessTypeId(String busnessProcessTypeId) {
        this.busnessProcessTypeId = busnessProcessTypeId;
    }

    public void setAuditorId(String auditorId) {
        this.auditorId = auditorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public void setImportance(Importance importance) {
        this.importance = importance;
    }

    public List<FileAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<FileAttachment> attachments) {
        this.attachments = attachments;
    }
}
