/*
 * Screen contract for the description presenter: task text, root document name and a loading
 * indicator, plus base-document navigation.
 */
package ru.wellalix.ceoboard.ui.tasks.info.pages.description;

import ru.wellalix.ceoboard.ui.DocumentBaseView;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface TaskDescriptionView extends BasePresenter.BaseView, DocumentBaseView {
    void showDescription(String description);

    void showRootDocument(String rootDocument);

    void setLoading(boolean loading);
}
