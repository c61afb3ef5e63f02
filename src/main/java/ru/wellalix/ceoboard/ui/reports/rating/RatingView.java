/*
 * Screen the rating presenter drives: a loading flag, the report with the selected chapter
 * position, a page label and the link button state.
 */
package ru.wellalix.ceoboard.ui.reports.rating;

import ru.wellalix.ceoboard.models.entity.rating.RatingReportDetail;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface RatingView extends BasePresenter.BaseView {
    void setLoading(boolean isLoading);

    void displayData(RatingReportDetail rating, int position);

    void setPages(String pages);

    void setLinkButtonEnabled(boolean isLinkButtonEnabled);
}
