/*
 * Maps one received notification from server JSON and holds it as an ORMLite row in
 * "notifications". Only fields marked @DatabaseField become columns. The attachments list and
 * documentBase are read from JSON but have no columns, so saving them needs their own tables. The
 * transient fields hold display state set at runtime; Gson skips them and they are never stored.
 * Equality and hashing depend only on id.
 */
package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.tasks.FileAttachment;

/**
 * A received notification, from the "notifications" list of GET notifications (Gson). The
 * attachments and the base document are stored in their own tables, keyed by this id.
 */
@DatabaseTable(tableName = "notifications")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Notification {

    /**
     * Primary key of the row. equals and hashCode compare only this field.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String description;

    // Seconds since the epoch.
    @DatabaseField
    private long date;

    // "low", "normal" or "high".
    @DatabaseField
    private String importance;

    // The column must be called "read": the unread counters query it by that name.
    @DatabaseField
    private boolean read;

    /**
     * The server sends the author's id under "author". The People object itself is kept apart, in
     * the transient author field.
     */
    @DatabaseField
    @JsonProperty("author")
    @SerializedName("author")
    private String authorId;

    /**
     * Read from "group_id". The matching title is kept in the transient groupTitle, which is never
     * stored.
     */
    @DatabaseField
    @JsonProperty("group_id")
    @SerializedName("group_id")
    private String groupId;

    // Not a column. Each FileAttachment row carries its owner's id instead.
    @JsonProperty("attachments")
    @SerializedName("attachments")
    private List<FileAttachment> attachments;

    // Read from JSON "root_object". Stored in document_base under this notification's id.
    @JsonProperty("root_object")
    @SerializedName("root_object")
    private DocumentBase documentBase;

    /**
     * Runtime-only: no column, and Gson skips it. It stays null until setAuthor is called.
     */
    private transient People author;

    private transient String groupTitle;

    // True for an outgoing notification built from a local draft.
    private transient boolean created;

    /**
     * Runtime-only list layout state. It is not stored and is reset to false whenever a row is
     * read.
     */
    private transient boolean firstInList;

    /**
     * Runtime-only and never stored, like firstInList.
     */
    private transient String groupForHeader;

    public Notification() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public List<FileAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<FileAttachment> attachments) {
        this.attachments = attachments;
    }

    public DocumentBase getDocumentBase() {
        return documentBase;
    }

    public void setDocumentBase(DocumentBase documentBase) {
        this.documentBase = documentBase;
    }

    public People getAuthor() {
        return author;
    }

    public void setAuthor(People author) {
        this.author = author;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public boolean isCreated() {
        return created;
    }

    public void setCreated(boolean created) {
        this.created = created;
    }

    public boolean isFirstInList() {
        return firstInList;
    }

    public void setFirstInList(boolean firstInList) {
        this.firstInList = firstInList;
    }

    public String getGroupForHeader() {
        return groupForHeader;
    }

    public void setGroupForHeader(String groupForHeader) {
        this.groupForHeader = groupForHeader;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class check means an instance of a subclass is never equal to a Notification, even
        // with the same id.
        if (o == null || getClass() != o.getClass()) return false;

        Notification that = (Notification) o;

        // Ids decide alone. For example, a fresh server copy with id "7" equals the stored row "7"
        // even if read or title differ. Two notifications with null ids are also equal.
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which keeps hashCode consistent with equals treating null ids as
        // equal.
        return id != null ? id.hashCode() : 0;
    }
}
