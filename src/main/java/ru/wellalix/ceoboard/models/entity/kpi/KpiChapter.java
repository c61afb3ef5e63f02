package ru.wellalix.ceoboard.models.entity.kpi;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A chapter of a KPI report, from the "chapters" list of GET reports/kpi. Its sections are stored
 * in kpi_sections with this id as chapterId; repid is set by the app.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "kpi_chapters")
public class KpiChapter implements Serializable {

    @SerializedName("id")
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String repid;

    @SerializedName("title")
    @DatabaseField
    private String title;

    @SerializedName("unit")
    @DatabaseField
    private String unit;

    // Chapters are listed in ascending index order.
    @SerializedName("index")
    @DatabaseField
    private int index;

    // Not a column. Never null: an absent JSON list gives an empty one.
    @JsonProperty("sections")
    @SerializedName("sections")
    private List<KpiSection> sections = new ArrayList<>();

    // Runtime-only: the section whose chart the chapter card shows.
    @JsonIgnore
    private transient KpiSection sectionForSparkLine;

    public String getId() {
        return id;
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public String getTitle() {
        return title;
    }

    public String getUnit() {
        return unit;
    }

    public int getIndex() {
        return index;
    }

    public List<KpiSection> getSections() {
        return sections;
    }

    public void setSections(List<KpiSection> sections) {
        this.sections = sections != null ? sections : new ArrayList<>();
    }

    @JsonIgnore
    public KpiSection getSectionForSparkLine() {
        return sectionForSparkLine;
    }

    @JsonIgnore
    public void setSectionForSparkLine(KpiSection sectionForSparkLine) {
        this.sectionForSparkLine = sectionForSparkLine;
    }
}
