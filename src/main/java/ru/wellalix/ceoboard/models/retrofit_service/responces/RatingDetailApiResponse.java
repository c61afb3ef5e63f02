/*
 * Response carrying rating report details from the "reports_details" key. Unlike the other detail
 * responses, it does not extend RestApiResponse, so it has no error field.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;

public class RatingDetailApiResponse {
    @SerializedName("reports_details")
    public List<RatingReportDetail> detailList;

    @Override
    public String toString() {
        return "RatingDetailApiResponse{" +
                "detailList=" + detailList +
                '}';
    }
}
