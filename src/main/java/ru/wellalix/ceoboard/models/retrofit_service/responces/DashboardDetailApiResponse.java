/*
 * Response carrying dashboard report details read from the "reports_details" key, plus the error
 * field inherited from RestApiResponse.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.kpi.DashboardReportDetail;

public class DashboardDetailApiResponse extends RestApiResponse {
    @SerializedName("reports_details")
    public List<DashboardReportDetail> detailList;
}
