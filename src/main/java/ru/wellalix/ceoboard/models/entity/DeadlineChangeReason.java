package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A reason for asking to move a task deadline, from the "deadline_change_request_reasons"
 * dictionary (GET dictionaries, Gson).
 */
@DatabaseTable(tableName = "deadline_change_reasons")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeadlineChangeReason {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    public DeadlineChangeReason() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
