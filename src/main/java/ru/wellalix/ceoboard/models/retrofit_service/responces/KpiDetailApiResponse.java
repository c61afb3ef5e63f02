/*
 * Response carrying KPI report details from the "reports_details" key, with the inherited error
 * field.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.kpi.KpiReportDetail;

@JsonIgnoreProperties(ignoreUnknown = true)
public class KpiDetailApiResponse extends RestApiResponse {
    /**
     * Mapped to the same key for both Gson and Jackson.
     */
    @SerializedName("reports_details")
    @JsonProperty("reports_details")
    public List<KpiReportDetail> detailList;

    /**
     * The appended super.toString() is Object's default form, since RestApiResponse defines none.
     */
    @Override
    public String toString() {
        return "KpiDetailApiResponse{" +
                "detailList=" + detailList +
                "} " + super.toString();
    }
}
