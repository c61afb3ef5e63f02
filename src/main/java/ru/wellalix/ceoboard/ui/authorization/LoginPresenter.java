/*
 * Runs sign-in for the login screen and drives a LoginView. It picks the sign-in call from the
 * form's mode and any scanned QR data, tracks the loading and corporate states, and reports
 * success or errors to whichever view is attached. State lives here rather than in the view, so
 * setView re-applies it each time a view attaches. freeResources disposes the subscriptions.
 * Corporate sign-ins also post the push token afterwards.
 */
package ru.wellalix.ceoboard.ui.authorization;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.accounts.AccountManager;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.body.PushTokenBody;
import ru.wellalix.ceoboard.models.utils.Utils;
import ru.wellalix.ceoboard.ui.abstracts.BasePresenter;

import timber.log.Timber;

public class LoginPresenter extends BasePresenter<LoginView> {
    private CompositeDisposable compositeSubscription = new CompositeDisposable();
    /**
     * Kept even while no view is attached, so setView can show the dialog again on a rebuilt view.
     */
    private boolean isLoading = false;
    /**
     * Starts false and replays its latest value to each new subscriber, so subscribeCorpState
     * calls flipClient at once with the current mode.
     */
    private BehaviorRelay<Boolean> corpState = BehaviorRelay.createDefault(false);
    private AccountManager accountManager = MyApp.getApp().getAccountManager();
    private boolean secondAccount;
    /**
     * The password value from a QR scan. While it is set, a corporate sign-in sends it in place of
     * the typed text, and passwordTextChanged clears it.
     */
    private String mPasswordHash;

    LoginPresenter(boolean secondAccount) {
        this.secondAccount = secondAccount;
    }

    private void setViewLoading(boolean isLoading) {
        this.isLoading = isLoading;
        if (mView != null) {
            if (isLoading) {
                mView.setProgressBar(true);
            } else {
                mView.setProgressBar(false);
            }
        }
    }

    void corpStateChanged(boolean newState) {
        corpState.accept(newState);
    }

    void tryLogIn(String login, String password, String serverURLAddress, boolean isCorp) {
        setViewLoading(true);
        Single<User> singleUser;
        // Если аккаунт Корп
        if (isCorp) {
            // Example: in corporate mode after a scan this calls signIn(address, login, hash,
            // false, true); without a scan it sends the typed password through the four-argument
            // signIn. The non-corporate path ignores serverURLAddress.
            if (mPasswordHash == null) {
                singleUser = logInWithoutEncodedPassword(login, password, serverURLAddress);
            } else {
                singleUser = logInWithEncodedPassword(login, serverURLAddress);
            }
        } else {
            singleUser = logInSmb(login, password);
        }
        compositeSubscription.add(singleUser
                .subscribe(user -> {
                    setViewLoading(false);
                    // A null user only ends loading; neither success nor an error reaches the
                    // view.
                    if (user != null) {
                        if (!user.isSmb()) {
                            postPush();
                        }
                        // On success the whole composite is disposed, including the
                        // corporate-state subscription.
                        compositeSubscription.dispose();
                        if (mView != null) {
                            mView.loginSuccess();
                        }
                    }
                }, throwable -> {
                    Utils.logException(this, throwable);
                    setViewLoading(false);
                    if (mView != null) {
                        mView.showError(Utils.getErrorMessageThrowable(throwable));
                    }
                }));
    }

    private void subscribeCorpState() {
        compositeSubscription.add(corpState.subscribe(isCorp -> {
            mView.flipClient(isCorp);
        }));
    }

    private void postPush() {
        // Runs on the io scheduler and is not added to compositeSubscription; its result or error
        // is only logged. It is skipped when there is no token or no current user.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        User currentUser = MyApp.getApp().getCurrentUser();
        if (!TextUtils.isEmpty(refreshedToken) && currentUser != null) {
            PushTokenBody body = new PushTokenBody(refreshedToken);
            Querys.createApi(currentUser.getPassword(), currentUser.getAddress()).postPush(body)
                    .subscribeOn(Schedulers.io())
                    .subscribe(res -> Timber.d(res.toString()),
                            throwable -> Utils.logException(this, throwable));
        }
    }

    private Single<User> logInSmb(String login, String password) {
        return accountManager.signInSmb(login, password);
    }

    private Single<User> logInWithEncodedPassword(String login, String address) {
        return accountManager.signIn(address, login, mPasswordHash, false, true);
    }

    private Single<User> logInWithoutEncodedPassword(String login, String password, String address) {
        return accountManager.signIn(address, login, password, false);
    }

    /**
     * Вход в демо компанию
     */
    public void startDemoUser() {
        if (mView != null) {
            setViewLoading(true);
            compositeSubscription.add(
                    accountManager.signIn(
                            System.getProperty("ceoboard.demo_url", "http://cloud.company.example/demo/hs/service"),
                            "demo",
                            "demo", true)
                            .subscribe(user -> {
                                // Loading ends here only for a non-null user; a null user leaves
                                // it on.
                                if (user != null) {
                                    setViewLoading(false);
                                    // A demo signed into in this process is not the stale one that
                                    // MainActivity.checkUser wipes on the first open.
                                    MyApp.getApp().setActivityOpenedFirstly(false);
                                    compositeSubscription.dispose();
                                    if (mView != null) {
                                        mView.loginSuccess();
                                    }
                                }
                            }, throwable -> {
                                Utils.logException(this, throwable);
                                setViewLoading(false);
                                if (mView != null) {
                                    mView.showError(Utils.getErrorMessageThrowable(throwable));
                                }

                            }));
        }
    }

    @Override
    public void setView(LoginView view) {
        super.setView(view);
        if (mView != null) {

            setViewLoading(isLoading);
            // The non-corporate choice stays available except when a second account is being added
            // while the user repository already holds an SMB user. In that case the view locks the
            // switch on corporate.
            mView.enableSmbState(
                    !secondAccount
                            || !MyApp.getApp().getUserRepository().containsSmbUser());
            subscribeCorpState();
        }
    }

    @Override
    public void freeResources() {
        super.freeResources();
        compositeSubscription.dispose();
    }

    public void passwordTextChanged(int count) {
        // count is how many characters the last edit inserted. A scan writes six characters (count
        // 6), which keeps the hash. Typing one character (count 1) or deleting (count 0) drops the
        // hash and empties the field. That emptying edit arrives with the hash already null, so it
        // does not loop.
        if(mPasswordHash!=null && (count!=6)) {
            mPasswordHash = null;
            mView.setPassword("");
        }
    }

    public void qrCodeScanned(String login, String password, String serverAddress) {
        mView.setLogin(login);
        // A fixed six-character text fills the password field so the form passes its non-empty
        // check, while the scanned value goes into mPasswordHash for tryLogIn.
        mView.setPassword("123456");
        mView.setServerAddress(serverAddress);
        mPasswordHash = password;
    }
}
