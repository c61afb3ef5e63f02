/*
 * Signs users in to the cloud server or to a self-hosted server, registers and restores cloud
 * accounts, and signs users out. Each sign-in runs its request on the io scheduler and turns a
 * server-reported error into a failure. It then fills the returned User with login, address and
 * the SHA1 hash of the password, saves it through the application's UserRepository and replaces
 * currentAccount, delivering the result on the main thread. Sign-out reads the stored user, clears
 * its local database and removes its system account before sending the sign-out request.
 */
package ru.wellalix.ceoboard.models.accounts;

import android.accounts.AuthenticatorException;
import android.util.Pair;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.repositories.TrialPeriodDateRepository;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.body.Push;
import ru.wellalix.ceoboard.models.retrofit_service.body.SignIn;
import ru.wellalix.ceoboard.models.retrofit_service.responces.CEOBoardResponse;
import ru.wellalix.ceoboard.models.retrofit_service.responces.SignInResponse;
import ru.wellalix.ceoboard.models.utils.HashSHA1;
import ru.wellalix.ceoboard.models.utils.Utils;

/**
 * Менеджер управления аккаунтами.
 */
public class AccountManager {

    // The cloud server; the system property "ceoboard.smb_url" points runs and tests at a local one.
    private static final String SMB_URL = System.getProperty("ceoboard.smb_url", "https://api.cloud-service.example");
    
    /**
     * Stored as the server name of every cloud user; self-hosted sign-ins take the name from the
     * server's response instead.
     */
    private static final String SMB_SERVER_NAME = "CEOboard Cloud";

    private MyApp application;
    /**
     * Account of the user now in use; null when no user was stored at startup and none has signed
     * in since, and after signOutAllUsers.
     */
    private Account currentAccount;

    /**
     * Конструктор.
     */
    public AccountManager(MyApp application) {
        this.application = application;
        // With no system accounts getUser returns null, so a first start leaves currentAccount
        // null.
        User user = application.getUserRepository().getUser();
        if (user != null) {
            this.currentAccount = new Account(application, user);
        }
    }

    /**
     * Авторизация с аккаунт CEOboard облака.
     *
     * @return Результат авторизации.
     */
    public Single<User> signInSmb(final String login, final String pass) {
        // The login call carries the SHA1 hash of the password, and that same hash is what gets
        // saved with the user.
        return Querys.createApi(pass, SMB_URL, JacksonConverterFactory.create())
                .signInSmbUser(login, encodeWithSHA1(pass))
                .doOnSuccess(request -> {
                    // Throwing inside doOnSuccess makes the Single fail, so none of the later
                    // steps run and no user is saved.
                    if (request.getError() != null) {
                        throw new AuthenticatorException(request.getError());
                    }
                })
                .map(SignInResponse::getUser)
                .map(user -> {
                    // Overwrites connection data on the returned user: the address becomes
                    // SMB_URL, the alias the login, and the smb flag marks it as a cloud account
                    // for checks such as containsSmbUser.
                    user.setLogin(login);
                    user.setAddress(SMB_URL);
                    user.setPassword(encodeWithSHA1(pass));
                    user.setServer_name(SMB_SERVER_NAME);
                    user.setAlias(login);
                    user.setSmb(true);
                    return user;
                })
                .doOnSuccess(u -> application.getUserRepository().saveUser(u))
                .doOnSuccess(user -> currentAccount = new Account(application, user))
                .doOnSuccess(user -> {
                    // Runs after the user has been saved and currentAccount replaced; the trial
                    // period is started only for cloud users.
                    if (user.isSmb()) {
                        TrialPeriodDateRepository trialPeriodDateRepository = new TrialPeriodDateRepository(application.getApplicationContext());
                        trialPeriodDateRepository.startTrialPeriodIfNeeded();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Авторизация с аккаунт CEOboard сервера.
     *
     * @param address Адрес CEOboard сервера.
     * @param login Логин.
     * @param pass Пароль.
     * @param isDemo Демо-режим.
     * @return Результат авторизации.
     */
    public Single<User> signIn(final String address, final String login, final String pass, boolean isDemo) {
        return signIn(address, login, pass, isDemo, false);
    }

    /**
     * Авторизация с аккаунт CEOboard сервера.
     *
     * @param address Адрес CEOboard сервера.
     * @param login Логин.
     * @param pass Пароль.
     * @param isDemo Демо-режим.
     * @param isPasswordAlreadyCoded Флаг того, что пароль уже задан в виде хэша по алгоритму SHA1.
     * @return Результат авторизации.
     */
    public Single<User> signIn(final String address, final String login,
                               final String pass, boolean isDemo, boolean isPasswordAlreadyCoded) {
        final String passcode;
        // A stored User already holds the hash, so signing in again from saved data passes true
        // here and the value from getPassword() is sent as is instead of being hashed a second
        // time.
        if (isPasswordAlreadyCoded) {
            passcode = pass;
        } else {
            passcode = encodeWithSHA1(pass);
        }
        return Querys.createApi(pass, address)
                .signInUser(new SignIn(login, passcode, "android-phone"))
                .doOnSuccess(request -> {
                    // The server's error code becomes the exception message, so subscribers can
                    // read it from the failure.
                    if (request.error != null)
                        throw new RuntimeException(request.error.code);
                })
                .map((request) -> {
                    // The server name comes from the response body and is copied onto the user,
                    // unlike the cloud flow, which uses a fixed name.
                    request.user.setServer_name(request.server_name);
                    return request.user;
                })
                .doOnSuccess(user -> {
                    user.setLogin(login);
                    user.setAddress(address);
                    user.setPassword(passcode);
                    user.setDemo(isDemo);
                    user.setSmb(false);
                })
                .doOnSuccess(u -> application.getUserRepository().saveUser(u))
                .doOnSuccess(user -> currentAccount = new Account(application, user))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Регистрация нового аккаунта CEOboard облака.
     *
     * @return Результат регистрации.
     */
    public Single<Pair<Boolean, String>> signUp(final String name, final String email, final String password) {
        // No schedulers are applied, unlike the sign-in methods, so the subscriber decides which
        // thread the request runs on; the result pairs the server's success flag with its error
        // text.
        return Querys.createApi(password, SMB_URL)
                .signUpSmbUser(name, email, password)
                .map(r -> new Pair<>(r.isSuccess(), r.getError()));
    }

    /**
     * Запрос восстановления пароля CEOboard облака.
     *
     * @return Результат запроса восстановления пароля.
     */
    public Single<Pair<Boolean, String>> restorePassword(final String email) {
        return Querys.createApi(SMB_URL)
                .restorePasswordSmbUser(email)
                .map(r -> new Pair<>(r.isSuccess(), r.getError()));
    }

    /**
     * Отправка данных авторизации сервером.
     */
    private Single<CEOBoardResponse> postPush(String address, String pass) {
        return Querys.createApi(pass, address)
                .postPush(new Push(pass))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }

    /**
     * Выход из указанного аккаунта.
     */
    public Single<Boolean> signOutUser(int indexId) {
        UserRepository userRepository = application.getUserRepository();
        User user = userRepository.getUserByIndex(indexId);
        // Needs currentAccount to be set, since clearing takes its attachments repository.
        clearUserDatabase(indexId);
        // Password and address are copied out before deleteUser removes the system account that
        // holds them.
        String pass = user.getPassword();
        String address = user.getAddress();
        userRepository.deleteUser(indexId);
        return performSignOutRequest(pass, address);
    }

    /**
     * Выход из всех аккаунтов.
     */
    public Flowable<Boolean> signOutAllUsers() {
        UserRepository userRepository = application.getUserRepository();
        // Runs while currentAccount is still set, because clearUserDatabase takes the attachments
        // repository from it.
        clearUserDatabases();
        currentAccount = null;
        ArrayList<Single<Boolean>> singles = new ArrayList<>();
        // Walks from the last index down so that removing index i cannot shift the lower indices
        // still to visit; with three accounts it handles 2, then 1, then 0.
        for (int i = userRepository.getAccounts().length - 1; i >= 0; i--) {
            User user = userRepository.getUserByIndex(i);
            userRepository.deleteUser(i);
            String password = user.getPassword();
            String address = user.getAddress();
            Single<Boolean> single = performSignOutRequest(password, address);
            singles.add(single);
        }
        // Emits one true per successful sign-out and fails on the first failed request; local data
        // and system accounts are already gone by then.
        return Single.merge(singles);
    }

    public String getSmbUrl() {
        return SMB_URL;
    }

    /**
     * Очистка базы данных указанного аккаунта.
     */
    private void clearUserDatabase(int index) {
        // Builds a database manager for the stored user at this index and wipes its data;
        // currentAccount must not be null here.
        DatabaseManager databaseManager = new DatabaseManager(MyApp.getApp().getApplicationContext(),
                application.getUserRepository().getUserByIndex(index), currentAccount.
                getFileAttachmentsRepository());
        databaseManager.clearAllData();
    }

    /**
     * Очистка баз данных всех аккаунтов.
     */
    private void clearUserDatabases() {
        UserRepository userRepository = application.getUserRepository();
        for (int i = 0; i < userRepository.getAccounts().length; i++) {
            clearUserDatabase(i);
        }
    }

    /**
     * Выполнение запроса выхода из аккаунта.
     */
    private Single<Boolean> performSignOutRequest(String pass, String address) {
        // Any error field in the response fails the Single with a fixed message; otherwise the
        // result is true.
        return Querys.createApi(pass, address)
                .signOutInUser("")
                .map(request -> {
                    if (request.error != null)
                        throw new RuntimeException("Ошибка разлогинивания");
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Кодирование строки с помощью алгоритма SHA1.
     */
    private static String encodeWithSHA1(String string) {
        String encodedString;
        try {
            // On a hashing failure the exception is logged and an empty string is returned instead
            // of throwing, and callers use that value as the hash.
            encodedString = HashSHA1.SHA1(string);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            Utils.logException(AccountManager.class, e);
            encodedString = "";
        }
        return encodedString;
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(User user) {
        // Each call builds a fresh Account, with a new DataManager and repositories, for the given
        // user.
        this.currentAccount = new Account(application, user);
    }
}
