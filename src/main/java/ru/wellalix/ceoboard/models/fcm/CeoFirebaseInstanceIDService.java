/*
 * Reacts to Firebase instance-ID token refreshes by posting the new token to the backend.
 * onTokenRefresh reads the token and passes it to sendRegistrationToServer, which builds an API
 * client from the current user's password and address and sends the token on the IO scheduler.
 */
package ru.wellalix.ceoboard.models.fcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.body.PushTokenBody;

import timber.log.Timber;

/**
 * Сервис идентификации FCM
 */

public class CeoFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "CeoFirebaseIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
        User user = MyApp.getApp().getCurrentUser();

        // Sends nothing when the token is null or empty or there is no current user, and no retry
        // follows.
        if (!TextUtils.isEmpty(token) && user != null) {
            PushTokenBody body = new PushTokenBody(token);
            Querys.createApi(user.getPassword(), user.getAddress())
                    .postPush(body)
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            response -> {
                                //nothing
                            }, throwable -> {
                                // Failures are only logged at debug level, and a successful
                                // response is ignored.
                                Timber.d("Не вышло зарегаться для пушей");
                            }
                    );
        }
    }
}
