/*
 * Receives a loaded report detail whose values are already sorted by index.
 */
package ru.wellalix.ceoboard.ui.reports.rating.fullscreen;

import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;

public interface RatingFullScreenView {
    void showReport(RatingReportDetail ratingReportDetail);
}
