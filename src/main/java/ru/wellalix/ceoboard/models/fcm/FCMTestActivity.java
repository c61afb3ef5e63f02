/*
 * Screen that shows this device's Firebase instance-ID token and appends incoming push payloads as
 * text. On create it registers itself as the app's FCM listener and fetches the token on the IO
 * scheduler, showing it on the main thread; on destroy it clears the listener.
 */
package ru.wellalix.ceoboard.models.fcm;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;

public class FCMTestActivity extends BaseActivity implements FCMListener {
    private EditText token;
    private TextView income;

    private ServiceConnection sc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fcm_test);

        // CeoFirebaseMessagingService forwards each message's data map, as a string, to whichever
        // listener is set here.
        MyApp.getApp().setFcmListener(this);

        this.token = findViewById(R.id.token);
        this.income = findViewById(R.id.income);

        Observable.create((ObservableEmitter<String> tSubscriber) -> {
            // Fetch Instance ID token
            String refreshToken = FirebaseInstanceId.getInstance().getToken();
            // A null token is emitted as an empty string, since RxJava 2 rejects null values in
            // onNext.
            if (refreshToken != null) {
                tSubscriber.onNext(refreshToken);
            } else {
                tSubscriber.onNext("");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aString -> token.setText(aString.toString()));
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy so the app stops calling back into a destroyed activity.
        MyApp.getApp().setFcmListener(null);
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(String msg) {
        // FirebaseMessagingService delivers messages on a background thread, so the TextView is
        // updated on the UI thread.
        runOnUiThread(() -> {
            income.append("\n");
            income.append(msg);
        });
    }
}
