package ru.wellalix.ceoboard.models.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The last sync version the server gave for one data set (a VersionType id such as "peoples").
 */
@DatabaseTable(tableName = "versions")
public class VersionEntity {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private long version;

    public VersionEntity() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
