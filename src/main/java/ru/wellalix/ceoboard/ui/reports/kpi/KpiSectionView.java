/*
 * Callbacks KpiSectionPresenter uses to show a section's chapters and open one.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;

public interface KpiSectionView {

    void setChapters(List<KpiChapter> chapters);

    void openChapter(KpiChapter chapter);
}
