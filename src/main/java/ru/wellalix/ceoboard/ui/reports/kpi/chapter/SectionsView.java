/*
 * Callbacks a sections presenter uses to drive its screen: the section list, the title, a
 * no-connection placeholder with a retry listener, the link button state, and progress.
 */
package ru.wellalix.ceoboard.ui.reports.kpi.chapter;

import android.view.View;

import java.util.List;

import ru.wellalix.ceoboard.models.entity.kpi.KpiSection;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface SectionsView extends BasePresenter.BaseView {

    void setSectionsList(List<KpiSection> list);

    void setTitle(String title);

    void showNoConnection(boolean isShow, View.OnClickListener onUpdateCallback);

    void setLinkButtonEnabled(boolean isEnabled);

    void showProgress(boolean isShow);
}
