/*
 * Response carrying one TrendChart that Jackson reads from the singular "report_details" key, not
 * "reports_details" as the other detail responses use, plus the inherited error.
 */
package ru.wellalix.ceoboard.models.retrofit_service.responces;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import ru.wellalix.ceoboard.models.entity.trend.TrendChart;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TrendDetailApiResponse extends RestApiResponse {
    @JsonProperty("report_details")
    private TrendChart trendChartData;

    public TrendChart getTrendChartData() {
        return trendChartData;
    }
}
