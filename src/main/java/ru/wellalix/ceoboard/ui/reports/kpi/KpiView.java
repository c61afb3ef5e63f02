/*
 * View contract KpiPresenter drives: title, loading state, no-connection placeholder, and either
 * section pages keyed by index or one chapter list, possibly called off the main thread.
 */
package ru.wellalix.ceoboard.ui.reports.kpi;

import java.util.List;
import java.util.Map;

import ru.wellalix.ceoboard.models.entity.kpi.KpiChapter;
import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface KpiView extends BasePresenter.BaseView{

    void setTitle(String title);

    void updateChapter();

    void setPages(String repid, Map<Integer, KpiSection> pages);

    void setPage(String repid, List<KpiChapter> chapters);

    void setLoading(boolean loading);

    void showNoConnectionPlaceholder(boolean b);
}
