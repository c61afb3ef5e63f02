/*
 * Stand-in for firebase-messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging, old
 * API; not served here): the Service base class the app's push service extends
 * (CeoFirebaseMessagingService). The system starts it with an intent of action
 * com.google.firebase.MESSAGING_EVENT whose extras are the message (see RemoteMessage); each such intent
 * is handed to onMessageReceived. Manifest: the subclass is declared with an intent-filter for that
 * action (exported="false" is enough here, nothing outside the app sends it).
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    /** A data or notification message arrived. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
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
