/*
 * Operations AccountsView adds on top of BaseView for the accounts screen and its presenter.
 */
package ru.wellalix.ceoboard.ui.profiler;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

public interface AccountsView extends BasePresenter.BaseView {
    void accountItemClicked();
    void userChanged();
    void userRemoved();
    void addAccount();
}
