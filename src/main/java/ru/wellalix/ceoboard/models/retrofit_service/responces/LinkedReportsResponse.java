/*
 * Response carrying a list of reports under the "reports" key, exposed by a getter, with the error
 * field inherited from RestApiResponse.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.Report;

public class LinkedReportsResponse extends RestApiResponse {
    @SerializedName("reports")
    private List<Report> reports;

    public List<Report> getReports() {
        return reports;
    }
}
