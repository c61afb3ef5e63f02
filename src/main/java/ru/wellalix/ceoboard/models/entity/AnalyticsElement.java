package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A value of an analytics type, from "analytics.values" of GET dictionaries (Gson). A task data
 * field of a dictionary type lists the values whose typeId is its dictionary id.
 */
@DatabaseTable(tableName = "analytics_values")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyticsElement {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    // Queried by the column name "typeId".
    @DatabaseField
    @JsonProperty("type_id")
    @SerializedName(value = "type_id", alternate = {"typeId"})
    private String typeId;

    public AnalyticsElement() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
