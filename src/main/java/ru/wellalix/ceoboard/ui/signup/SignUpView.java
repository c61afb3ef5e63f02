/*
 * Callbacks SignUpPresenter uses to drive the sign-up screen's loading, errors and success.
 */
package ru.wellalix.ceoboard.ui.signup;

import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

interface SignUpView extends BasePresenter.BaseView {
    void showLoading(boolean show);
    void showNetworkError();
    void signedUp();
    void displayErrorIfInvalid();
}
