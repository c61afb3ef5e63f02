/*
 * Extends the shared report detail with the list of KPI sections a dashboard report holds, which
 * Gson fills from the sections key.
 */
package ru.wellalix.ceoboard.models.entity.kpi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.ReportDetail;

public class DashboardReportDetail extends ReportDetail {

    //1-n
    @SerializedName("sections")
    private List<KpiSection> sections;

    public List<KpiSection> getSections() {
        return sections;
    }

    public void setSections(List<KpiSection> sections) {
        this.sections = sections;
    }
}
