package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A notification channel of an order, from the "notification_channels" dictionary (GET
 * dictionaries, Gson).
 */
@DatabaseTable(tableName = "notification_channels")
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationChanel {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    public NotificationChanel() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
