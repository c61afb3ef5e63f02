package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An analytics type, from "analytics.types" of GET dictionaries (Gson). Its values are
 * AnalyticsElement rows with its id as typeId.
 */
@DatabaseTable(tableName = "analytics_types")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnalyticsType {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String title;

    public AnalyticsType() {
    }
}
