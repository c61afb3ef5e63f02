/*
 * Holds the body of one report in the "report_details" table, keyed by repid like Report. It is
 * filled from JSON by either Gson or Jackson, which is why fields carry both kinds of annotation,
 * and Jackson skips keys it does not know. reportTitle and reportUnit are neither columns nor
 * annotated, so callers set them after loading.
 */
package ru.wellalix.ceoboard.models.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ru.wellalix.ceoboard.models.entity.enums.ReportType;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "report_details")
public class ReportDetail {


    @SerializedName(value = "repid")
    @DatabaseField(id = true)
    protected String repid;
    @SerializedName(value = "type")
    @DatabaseField(dataType = DataType.ENUM_STRING)
    protected ReportType type;
    @SerializedName(value = "content")
    @DatabaseField
    protected String content;
    /**
     * Has no SerializedName, so Gson maps it by the field name "timestamp".
     */
    @DatabaseField
    protected int timestamp;
    /**
     * Both libraries read the JSON key "sparkline". The array is stored as one serialized value
     * through DataType.SERIALIZABLE rather than as separate rows.
     */
    @JsonProperty("sparkline")
    @SerializedName(value = "sparkline")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private int[] sparklineSectionIndexes;
    private String reportTitle;
    private String reportUnit;

    public ReportDetail() {
    }

    public String getRepid() {
        return repid;
    }

    public void setRepid(String repid) {
        this.repid = repid;
    }

    public ReportType getType() {
        return type;
    }

    public void setType(ReportType type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int[] getSparklineSectionIndexes() {
        return sparklineSectionIndexes;
    }

    public void setSparklineSectionIndexes(int[] sparklineSectionIndexes) {
        this.sparklineSectionIndexes = sparklineSectionIndexes;
    }

    public String getReportTitle() {
        return reportTitle;
    }

    public void setReportTitle(String reportTitle) {
        this.reportTitle = reportTitle;
    }

    public String getReportUnit() {
        return reportUnit;
    }

    public void setReportUnit(String reportUnit) {
        this.reportUnit = reportUnit;
    }
}
