/*
 * Stand-in for firebase-iid's FirebaseInstanceIdService (com.google.firebase:firebase-iid, old API; not
 * served here): the Service base class of CeoFirebaseInstanceIDService. The system starts it with an
 * intent of action com.google.firebase.INSTANCE_ID_EVENT when the device's token is new or changed; that
 * calls onTokenRefresh. FirebaseInstanceId starts it itself when it creates the device's token.
 * Manifest: the subclass is declared with an intent-filter for that action.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    /** The token of FirebaseInstanceId.getInstance() is new or has changed. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
                onTokenRefresh();
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
