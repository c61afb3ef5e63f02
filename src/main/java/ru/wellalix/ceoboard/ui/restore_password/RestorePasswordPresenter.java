/*
 * Runs the password-restore request for RestorePasswordView. It first checks the email field, then
 * calls AccountManager.restorePassword on an IO thread and delivers the outcome on the main
 * thread. Every callback checks mView, because the retained fragment may be between views when the
 * result arrives.
 */
package ru.wellalix.ceoboard.ui.restore_password;

import android.util.Pair;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.accounts.AccountManager;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;

class RestorePasswordPresenter extends BasePresenter<RestorePasswordView> {

    private AccountManager accountManager;

    RestorePasswordPresenter() {
        accountManager = MyApp.getApp().getAccountManager();
    }

    void restorePasswordClicked(WellalixEditText emailEt) {
        // Shows any validation message first; only a valid email is sent.
        mView.displayErrorIfInvalid();
        if (emailEt.isValid()) {
            restorePassword(emailEt.getText());
        }
    }

    private void restorePassword(String email) {
        // Kept in subscription, the field BasePresenter provides.
        subscription = accountManager.restorePassword(email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (mView != null) {
                        mView.showLoading(true);
                    }
                })
                .doOnEvent((result, throwable) -> {
                    if (mView != null) {
                        mView.showLoading(false);
                    }
                })
                .subscribe((Pair<Boolean, String> result) -> {
                    if (mView != null) {
                        // A true flag opens the success screen; a false flag carries the message
                        // to show in second.
                        if (result.first) {
                            mView.restoredPassword();
                        } else {
                            mView.showError(result.second);
                        }
                    }
                }, (Throwable ex) -> {
                    // Any error is logged and shown as a network error.
                    Utils.logException(this, ex);
                    if (mView != null) {
                        mView.showNetworkError();
                    }
                });
    }
}
