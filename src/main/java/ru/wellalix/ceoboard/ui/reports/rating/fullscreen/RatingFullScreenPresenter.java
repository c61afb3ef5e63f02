/*
 * Loads one report detail as soon as it is constructed, sorts its values by index and hands the
 * result to a RatingFullScreenView. Either setView or the arrival of the data can come first.
 * Whichever comes second triggers showReport, because updateView waits until both a view and a
 * detail are present.
 */
package ru.wellalix.ceoboard.ui.reports.rating.fullscreen;

import java.util.Collections;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;

public class RatingFullScreenPresenter {

    private String repid;
    private String chapterId;
    private RatingFullScreenView view;
    private RatingReportDetail ratingReportDetail;

    public RatingFullScreenPresenter(String repid, String chapterId){
        this.repid = repid;
        this.chapterId = chapterId;
        MyApp.getApp().getDataManager().getRatingReportDetailFromBD(repid, chapterId)
                .subscribe(ratingReportDetail -> {
                    updateReportDetail(ratingReportDetail);
                }, Throwable::printStackTrace);
    }

    public void setView(RatingFullScreenView view) {
        this.view = view;
        updateView();
    }

    private void updateReportDetail(RatingReportDetail ratingReportDetail) {
        this.ratingReportDetail = ratingReportDetail;
        // Values are sorted in ascending index order, in place; comparing the sign of the double
        // difference keeps a gap like 0.3 from counting as equal.
        Collections.sort(ratingReportDetail.getValues(), (lhs, rhs) -> {
            double delta = lhs.getIndex() - rhs.getIndex();
            return delta > 0 ? 1 : (delta < 0 ? -1 : 0);
        });
        updateView();
    }

    private void updateView() {
        if (view != null && ratingReportDetail != null) {
            this.view.showReport(ratingReportDetail);
        }
    }

}
