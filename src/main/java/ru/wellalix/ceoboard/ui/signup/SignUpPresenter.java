/*
 * Checks the sign-up fields and, if all pass, runs the AccountManager sign-up request off the main
 * thread. It reports loading, success, refusal or failure to the bound view. Each callback checks
 * mView for null, since the view can be detached while the request runs.
 */
package ru.wellalix.ceoboard.ui.signup;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.accounts.AccountManager;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;
import ru.wellalix.ceoboard.ui.widget.WellalixEditText;

public class SignUpPresenter extends BasePresenter<SignUpView> {

    private AccountManager accountManager;

    SignUpPresenter() {
        accountManager = MyApp.getApp().getAccountManager();
    }

    void signUpClicked(WellalixEditText nameEt, WellalixEditText emailEt, WellalixEditText passwordEt) {
        // Errors are shown for every field before validity is read, so one click reveals all
        // problems.
        mView.displayErrorIfInvalid();
        if (nameEt.isValid() && emailEt.isValid() && passwordEt.isValid())
            signUp(nameEt.getText(), emailEt.getText(), passwordEt.getText());
    }

    private void signUp(String name, String email, String password) {
        // The disposable is kept in the inherited subscription field.
        subscription = accountManager.signUp(name, email, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    if (mView != null)
                        mView.showLoading(true);
                })
                .doOnEvent((aBoolean, throwable) -> {
                    // doOnEvent fires on both success and error, so loading is turned off on
                    // either path.
                    if (mView != null)
                        mView.showLoading(false);
                })
                .subscribe(booleanStringPair -> {
                    // A true first value means the account was created; otherwise the second value
                    // is the message shown to the user.
                    if (mView != null) {
                        if (booleanStringPair.first)
                            mView.signedUp();
                        else
                            mView.showError(booleanStringPair.second);
                    }
                }, throwable -> {
                    // Any thrown error, not only a network one, is logged and then ends with the
                    // network error message.
                    Utils.logException(this, throwable);
                    if (mView != null)
                        mView.showNetworkError();
                });
    }
}
