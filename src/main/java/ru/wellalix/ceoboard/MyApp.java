/*
 * Sets up crash reporting, the Picasso image cache, Timber logging and Reprint when the process
 * starts, and keeps a static reference to itself so other classes reach shared state through
 * getApp. Account-bound objects come through a lazily created AccountManager: getDataManager and
 * getCurrentUser walk from it to the current account and return null when there is no account or
 * no data manager.
 */
package ru.wellalix.ceoboard;

import android.provider.Settings;
import android.support.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.github.ajalt.reprint.core.Reprint;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import io.fabric.sdk.android.Fabric;

import ru.wellalix.ceoboard.models.accounts.AccountManager;
import ru.wellalix.ceoboard.models.accounts.UserRepository;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.fcm.FCMListener;

import timber.log.Timber;

/**<p>Класс приложения</p>*/
public class MyApp extends MultiDexApplication {

    private FCMListener fcmListener;

    private AccountManager accountManager;
    private UserRepository userRepository;
    private ru.wellalix.ceoboard.ui.abstracts.security.SecurityManager securityManager;

    /**
     * Assigned in onCreate; getApp returns null before that.
     */
    private static MyApp app;

    /**
     * Starts as true and changes only through the setter.
     */
    private boolean isActivityOpenedFirstly = true;
    private String id_android;



    public static MyApp getApp() {
        return app;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        // Assigned before the repositories below are created, so getApp already returns this
        // instance while they are built.
        app = this;

        // The device's ANDROID_ID is read once at startup and cached for getAndroidId.
        id_android = Settings.Secure.getString(
                this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        configurePicasso();

        userRepository = new UserRepository(this);
        securityManager = ru.wellalix.ceoboard.ui.abstracts.security.SecurityManager.getInstance();

        // Timber drops log calls while no tree is planted, so any logging from the setup above is
        // lost.
        Timber.plant(new Timber.DebugTree());
        Reprint.initialize(this);
    }

    public FCMListener getFcmListener() {
        return fcmListener;
    }

    public void setFcmListener(FCMListener fcmListener) {
        this.fcmListener = fcmListener;
    }

    public AccountManager getAccountManager(){
        // Created on first use and reused on every later call.
        if (accountManager == null){
            accountManager = new AccountManager(this);
        }
        return accountManager;
    }

    public boolean isSmbConfiguration(){
        User currentUser = getCurrentUser();
        // Returns false when no account is signed in.
        if (currentUser != null) return currentUser.isSmb();
        else return false;
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }

    public DataManager getDataManager(){
        // Each link from account manager to current account to data manager is null-checked, so
        // callers get null instead of an exception.
        if (getAccountManager() == null || getAccountManager().getCurrentAccount() == null ||
                getAccountManager().getCurrentAccount().getDataManager() == null){
            return null;
        } else {
            return getAccountManager().getCurrentAccount().getDataManager();
        }
    }

    public User getCurrentUser() {
        return getAccountManager().getCurrentAccount() == null ? null : getAccountManager().getCurrentAccount().getUser();
    }

    private void configurePicasso() {
        Picasso.Builder builder = new Picasso.Builder(this);
        // The disk cache limit is 50 × 1024 × 1024 = 52,428,800 bytes.
        Downloader downloader = new OkHttpDownloader(this, 50 * 1024 * 1024 /* bytes */);
        builder.downloader(downloader);
        Picasso picasso = builder.build();
        // Picasso accepts a singleton only before its default instance exists, which is why this
        // runs in onCreate.
        Picasso.setSingletonInstance(picasso);
    }

    public String getAndroidId(){
        return id_android;
    }

    public ru.wellalix.ceoboard.ui.abstracts.security.SecurityManager getSecurityManager() {
        return securityManager;
    }

    public boolean isActivityOpenedFirstly() {
        return isActivityOpenedFirstly;
    }

    public void setActivityOpenedFirstly(boolean activityOpenedFirstly) {
        isActivityOpenedFirstly = activityOpenedFirstly;
    }
}
