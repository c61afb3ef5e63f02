/*
 * Callbacks from the section presenter: a chapter list with its row type, and a chapter to open.
 */
package ru.wellalix.ceoboard.ui.reports.rating.chapter;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;

public interface RatingSectionView {
    void setChapters(List<KpiChapter> chapters, int type);

    void openChapter(ru.wellalix.ceoboard.models.entity.kpi.KpiChapter chapter);
}
