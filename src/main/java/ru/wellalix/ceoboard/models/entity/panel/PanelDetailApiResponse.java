/*
 * Extends the shared RestApiResponse wrapper with a list of panel report details, which Gson reads
 * from the reports_details key.
 */
package ru.wellalix.ceoboard.models.entity.panel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.retrofit_service.responces.RestApiResponse;

/**
 * Обертка для ответа Api с детальными данными панели
 */
public class PanelDetailApiResponse extends RestApiResponse {

    @SerializedName("reports_details")
    private List<PanelReportDetail> details;

    public List<PanelReportDetail> getDetails() {
        return details;
    }
}
