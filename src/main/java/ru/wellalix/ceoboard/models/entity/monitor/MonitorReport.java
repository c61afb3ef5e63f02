/*
 * Maps one report of a monitor section both from JSON and to a monitor_reports row. The scalar
 * fields are columns filled from their JSON keys, with updatedAt read from updated_at. The four
 * preview fields are filled only by Jackson and come back null from the database, so the app puts
 * them back with the setters. monitorSectionId is set after parsing to tie the row to its section.
 * equals compares every field, while hashCode uses a subset.
 */
package ru.wellalix.ceoboard.models.entity.monitor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import ru.wellalix.ceoboard.models.entity.ReportInfoProvider;
import ru.wellalix.ceoboard.models.entity.enums.ReportType;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;

/**
 * A report shown on a monitor, from a section's "reports" list (Jackson). It carries at most one
 * preview, by type: a KPI/dashboard section ("kpi_section"), a rating chapter ("rating_chapter"),
 * panel results ("panel_results_preview") or a trend ("trend_preview"). The previews have no
 * columns here; they are stored in their own tables by repid.
 */
@DatabaseTable(tableName = "monitor_reports")
@JsonIgnoreProperties(ignoreUnknown = true)
public class MonitorReport implements ReportInfoProvider, Serializable {

    /**
     * Primary key, so a report listed in two sections still has only one row here, with only one
     * monitorSectionId.
     */
    @DatabaseField(id = true)
    private String repid;

    // ENUM_STRING stores the constant name.
    @DatabaseField(dataType = DataType.ENUM_STRING)
    private ReportType type;

    /**
     * title, description, division, chief and author are read from JSON keys of the same names and
     * returned unchanged through ReportInfoProvider.
     */
    @DatabaseField
    private String title;

    @DatabaseField
    private String description;

    @DatabaseField
    private String division;

    @DatabaseField
    private String chief;

    @DatabaseField
    private String author;

    // Seconds since the epoch.
    @DatabaseField
    @JsonProperty("updated_at")
    private int updatedAt;

    /**
     * Links the row to its MonitorSection, whose id is assigned when that section is saved, so
     * this must be set after that and before the report is stored.
     */
    @DatabaseField
    private String monitorSectionId;

    // The fields from here down have no columns.
    @JsonProperty("kpi_section")
    private KpiSection kpiSection;

    @JsonProperty("rating_chapter")
    private RatingChapter ratingChapter;

    /**
     * Its own row is keyed by repid, so it needs this report's repid, given through its setRepid,
     * before it is saved.
     */
    @JsonProperty("panel_results_preview")
    private PanelResultsMonitorPreview panelResultsMonitorPreview;

    @JsonProperty("trend_preview")
    private TrendMonitorPreview trendMonitorPreview;

    public MonitorReport() {
    }

    public String getRepid() {
        return repid;
    }

    public ReportType getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDivision() {
        return division;
    }

    @Override
    public String getChief() {
        return chief;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    /**
     * Seconds, as stored; multiply by 1000L to get milliseconds.
     */
    @Override
    public int getUpdatedAt() {
        return updatedAt;
    }

    public String getMonitorSectionId() {
        return monitorSectionId;
    }

    public void setMonitorSectionId(String monitorSectionId) {
        this.monitorSectionId = monitorSectionId;
    }

    public KpiSection getKpiSection() {
        return kpiSection;
    }

    /**
     * A report loaded from monitor_reports has all four previews null, because they have no
     * columns; these setters attach a preview read back from its own table.
     */
    public void setKpiSection(KpiSection kpiSection) {
        this.kpiSection = kpiSection;
    }

    public RatingChapter getRatingChapter() {
        return ratingChapter;
    }

    public void setRatingChapter(RatingChapter ratingChapter) {
        this.ratingChapter = ratingChapter;
    }

    public PanelResultsMonitorPreview getPanelResultsMonitorPreview() {
        return panelResultsMonitorPreview;
    }

    public void setPanelResultsMonitorPreview(PanelResultsMonitorPreview panelResultsMonitorPreview) {
        this.panelResultsMonitorPreview = panelResultsMonitorPreview;
    }

    public TrendMonitorPreview getTrendMonitorPreview() {
        return trendMonitorPreview;
    }

    public void setTrendMonitorPreview(TrendMonitorPreview trendMonitorPreview) {
        this.trendMonitorPreview = trendMonitorPreview;
    }

    /**
     * Every field takes part, previews included, so two reads of one report differ if any text,
     * the update time, the section link or a preview changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MonitorReport that = (MonitorReport) o;

        if (updatedAt != that.updatedAt) return false;
        if (repid != null ? !repid.equals(that.repid) : that.repid != null) return false;
        // Enum constants are singletons, so != compares them exactly, and two null types count as
        // equal.
        if (type != that.type) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (division != null ? !division.equals(that.division) : that.division != null) return false;
        if (chief != null ? !chief.equals(that.chief) : that.chief != null) return false;
        if (author != null ? !author.equals(that.author) : that.author != null) return false;
        if (monitorSectionId != null ? !monitorSectionId.equals(that.monitorSectionId) : that.monitorSectionId != null)
            return false;
        // Preview comparison relies on each preview class's equals; PanelResultsMonitorPreview
        // compares its repid and both counts.
        if (kpiSection != null ? !kpiSection.equals(that.kpiSection) : that.kpiSection != null)
            return false;
        if (ratingChapter != null ? !ratingChapter.equals(that.ratingChapter) : that.ratingChapter != null)
            return false;
        if (panelResultsMonitorPreview != null ? !panelResultsMonitorPreview.equals(that.panelResultsMonitorPreview) : that.panelResultsMonitorPreview != null)
            return false;
        return trendMonitorPreview != null ? trendMonitorPreview.equals(that.trendMonitorPreview) : that.trendMonitorPreview == null;
    }

    /**
     * Leaves out description, division, chief and author. Equal reports still hash alike because
     * equals checks every hashed field, and reports differing only in those four fields simply
     * share a hash.
     */
    @Override
    public int hashCode() {
        int result = repid != null ? repid.hashCode() : 0;
        // An enum's hashCode is an identity hash, so this value can differ between runs and should
        // not be persisted.
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + updatedAt;
        result = 31 * result + (monitorSectionId != null ? monitorSectionId.hashCode() : 0);
        result = 31 * result + (kpiSection != null ? kpiSection.hashCode() : 0);
        result = 31 * result + (ratingChapter != null ? ratingChapter.hashCode() : 0);
        result = 31 * result + (panelResultsMonitorPreview != null ? panelResultsMonitorPreview.hashCode() : 0);
        result = 31 * result + (trendMonitorPreview != null ? trendMonitorPreview.hashCode() : 0);
        return result;
    }
}
