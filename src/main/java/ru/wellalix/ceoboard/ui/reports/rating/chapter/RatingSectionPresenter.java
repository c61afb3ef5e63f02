/*
 * Keeps the report, section and series ids for one section screen and forwards to its view.
 * setView stores the view and runs updateView, which acts only once both a view and chapters are
 * present; chapter clicks go straight to the view's openChapter.
 */
package ru.wellalix.ceoboard.ui.reports.rating.chapter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingChapter;
import ru.wellalix.ceoboard.models.entity.rating.RatingSection;

public class RatingSectionPresenter {
    /**
     * One worker thread shared by every instance, so anything queued on it runs one task at a time
     * in order.
     */
    private static ExecutorService background = Executors.newSingleThreadExecutor();
    private RatingSectionView view;

    private String repid;
    private String sectionId;
    private String[] seriesIds;
    private List<RatingChapter> chapters;
    private RatingSection section;

    public RatingSectionPresenter(String repid, String sectionId, String[] seriesIds) {
        this.repid = repid;
        this.sectionId = sectionId;
        this.seriesIds = seriesIds;
    }

    public void setView(RatingSectionView view) {
        this.view = view;
        updateView();
    }

    private void updateView() {
        if (view != null && chapters != null){

        }
    }

    /**
     * setView must have been called first, or view is null here.
     */
    public void onClickChapter(KpiChapter data) {
        view.openChapter(data);
    }
}
