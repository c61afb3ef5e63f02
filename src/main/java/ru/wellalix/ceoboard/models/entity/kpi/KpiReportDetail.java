/*
 * Extends the shared report detail with the chapters read from the chapters key, plus an
 * Integer-keyed map of sections that carries no JSON annotation and is set through its setter.
 */
package ru.wellalix.ceoboard.models.entity.kpi;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.models.entity.ReportDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiReportDetail extends ReportDetail {

    @JsonProperty("chapters")
    @SerializedName("chapters")
    private List<KpiChapter> chapters;

    /**
     * No JSON annotation. Its keys and contents come from whatever code calls
     * setSectionsToDisplay.
     */
    private Map<Integer, KpiSection> sectionsToDisplay;

    public List<KpiChapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<KpiChapter> chapters) {
        this.chapters = chapters;
    }

    public Map<Integer, KpiSection> getSectionsToDisplay() {
        return sectionsToDisplay;
    }

    public void setSectionsToDisplay(Map<Integer, KpiSection> sectionsToDisplay) {
        this.sectionsToDisplay = sectionsToDisplay;
    }

    /**
     * The superclass's toString output is appended after the closing brace.
     */
    @Override
    public String toString() {
        return "KpiReportDetail{" +
                "chapters=" + chapters +
                ", sectionsToDisplay=" + sectionsToDisplay +
                "} " + super.toString();
    }
}
