package ru.wellalix.ceoboard.models.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A parent-to-child link between reports: repid is the parent, linkRepid the child. A link to
 * "-1" marks a top-level report. The row key is built from both, so saving the same link again
 * updates the one row.
 */
@DatabaseTable(tableName = "links")
public class Link {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String repid;

    @DatabaseField(columnName = "link_repid")
    private String linkRepid;

    public Link() {
    }

    public Link(String repid, String linkRepid) {
        this.id = repid + "|" + linkRepid;
        this.repid = repid;
        this.linkRepid = linkRepid;
    }

    public String getRepid() {
        return repid;
    }

    public String getLinkRepid() {
        return linkRepid;
    }
}
