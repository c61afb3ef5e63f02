/*
 * Callbacks the restore-password presenter uses to drive its screen: validation, loading, success
 * and network errors.
 */
package ru.wellalix.ceoboard.ui.restore_password;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

interface RestorePasswordView extends BasePresenter.BaseView {
    void displayErrorIfInvalid();

    void restoredPassword();

    void showLoading(boolean show);

    void showNetworkError();
}
