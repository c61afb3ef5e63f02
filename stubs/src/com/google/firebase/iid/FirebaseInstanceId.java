/*
 * Stand-in for firebase-iid's FirebaseInstanceId (com.google.firebase:firebase-iid, old API; not served
 * here): the device's push token. The token is made once for this installation (random, in the form
 * "<instance id>:<key>") and kept in the app's SharedPreferences, so it stays the same across starts.
 * When it is first made, the app's FirebaseInstanceIdService (if the manifest declares one for
 * com.google.firebase.INSTANCE_ID_EVENT) is started, as the system does on a token refresh.
 * Called members: getInstance(), getToken() (CeoFirebaseInstanceIDService, FCMTestActivity,
 * LoginPresenter).
 */
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.SecureRandom;

public final class FirebaseInstanceId {

    private static final String TAG = "FirebaseInstanceId";
    private static final String PREFS = "com.google.firebase.iid.token";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    private final Context context;
    private String token;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        Application app = android.app.ActivityThread.currentApplication();
        if (instance == null || (app != null && instance.context != app)) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    /** This installation's token; null only when there is no application context to keep it in. */
    public synchronized String getToken() {
        if (token != null) {
            return token;
        }
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = random(8) + ":" + random(105);
            prefs.edit().putString(KEY_TOKEN, token).apply();
            announceRefresh();
        }
        return token;
    }

    private void announceRefresh() {
        Intent intent = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
        try {
            if (context.getPackageManager().resolveService(intent, 0) != null) {
                context.startService(intent);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "could not announce the new token", e);
        }
    }

    private static String random(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
