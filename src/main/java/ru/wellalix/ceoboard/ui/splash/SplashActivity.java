/*
 * Shows a splash layout for one second, then opens the main screen when the app has a current user
 * or the authorization screen when it does not. A timer started in onCreate calls checkUser on the
 * main thread. onDestroy disposes that timer, so a splash closed early starts nothing.
 */
package ru.wellalix.ceoboard.ui.splash;

import android.content.Intent;
import android.os.Bundle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;

public class SplashActivity extends BaseActivity {

    private Disposable splashDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        // Emits one value after a one-second delay. The wait runs on a new thread, and the
        // callback is moved to the main thread because checkUser starts activities.
        splashDisposable = Observable.just(true)
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    checkUser();
                });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (splashDisposable != null) {
            // Cancels the pending delay, so leaving within the first second never launches the
            // next screen.
            splashDisposable.dispose();
        }
        super.onDestroy();
    }

    private void checkUser() {
        User user = MyApp.getApp().getCurrentUser();
        if (user != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK clears the existing task and starts the target as its new
            // root, so the splash is not left on the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, AuthorizationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
