/*
 * A fragment whose only state is a RatingReportDetail handed in through setRatingReportDetail.
 */
package ru.wellalix.ceoboard.ui.reports.rating.fullscreen;

import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;
import ru.wellalix.ceoboard.ui.abstracts.BaseFragment;

public class RatingFullScreenIndexFragment extends BaseFragment {

    private RatingReportDetail ratingReportDetail;

    public void setRatingReportDetail(RatingReportDetail ratingReportDetail) {
        this.ratingReportDetail = ratingReportDetail;
    }
}
