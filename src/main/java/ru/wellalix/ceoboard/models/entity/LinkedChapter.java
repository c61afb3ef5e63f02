package ru.wellalix.ceoboard.models.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A chapter of a KPI report that a report refers to (its "linked_chapters"). The row key is built
 * from both ids.
 */
@DatabaseTable(tableName = "linked_chapters")
public class LinkedChapter {

    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String chapterId;

    @DatabaseField
    private String repid;

    public LinkedChapter() {
    }

    public LinkedChapter(String chapterId, String repid) {
        this.id = repid + "|" + chapterId;
        this.chapterId = chapterId;
        this.repid = repid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getRepid() {
        return repid;
    }
}
