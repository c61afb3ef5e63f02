package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonRawValue;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A notification written on this device, kept as a draft until POST notification (Jackson)
 * succeeds. The id lists have no columns of their own: they are kept as JSON text and rebuilt
 * by restore(), which callers run after every database read.
 */
@DatabaseTable(tableName = "notification_create")
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationCreate {

    @DatabaseField(id = true)
    @JsonProperty("id")
    private String id;

    @DatabaseField
    @JsonProperty("title")
    private String title;

    // Seconds since the epoch, as text.
    @DatabaseField
    @JsonProperty("date")
    private String date;

    // "" when no notification group was chosen.
    @DatabaseField
    @JsonProperty("group_id")
    private String group_id;

    @DatabaseField
    @JsonProperty("importance")
    private String importance;

    @DatabaseField
    @JsonProperty("notify_me")
    private boolean notify_me;

    @DatabaseField
    @JsonProperty("description")
    private String description;

    // A JSON array of attachment ids, sent as it is.
    @DatabaseField
    private String attachments;

    @DatabaseField
    @JsonIgnore
    private String peopleJson;

    @DatabaseField
    @JsonIgnore
    private String divisionJson;

    @DatabaseField
    @JsonIgnore
    private String groupsJson;

    // The fields from here down have no columns.
    @JsonProperty("people")
    private List<String> people;

    @JsonProperty("division")
    private List<String> division;

    @JsonProperty("groups")
    private List<String> groups;

    // Stored in document_base under this id; sent as "root_object".
    @JsonProperty("root_object")
    private DocumentBase documentBase;

    @JsonIgnore
    private String groupTitle;

    public NotificationCreate() {
    }

    /**
     * Rebuilds the id lists from their stored JSON text. A missing text gives an empty list.
     */
    public void restore() {
        people = fromJson(peopleJson);
        division = fromJson(divisionJson);
        groups = fromJson(groupsJson);
    }

    private static List<String> fromJson(String json) {
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return list != null ? list : new ArrayList<>();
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

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getImportance() {
        return importance;
    }

    public void setImportance(String importance) {
        this.importance = importance;
    }

    public void setNotify_me(boolean notify_me) {
        this.notify_me = notify_me;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @JsonProperty("attachments")
    @JsonRawValue
    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public void setPeople(List<String> people) {
        this.people = people;
        this.peopleJson = people != null ? new Gson().toJson(people) : null;
    }

    public void setDivision(ArrayList<String> division) {
        this.division = division;
        this.divisionJson = division != null ? new Gson().toJson(division) : null;
    }

    public void setGroups(ArrayList<String> groups) {
        this.groups = groups;
        this.groupsJson = groups != null ? new Gson().toJson(groups) : null;
    }

    public DocumentBase getDocumentBase() {
        return documentBase;
    }

    public void setDocumentBase(DocumentBase documentBase) {
        this.documentBase = documentBase;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }
}
