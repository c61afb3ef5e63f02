/*
 * Tells the application's security manager when the app leaves or returns to the foreground.
 * Outside demo mode, onStart registers a screen on/off receiver and reports foreground. onStop and
 * onDestroy wait briefly, then check whether the app has lost the front; if so they report
 * background and drop the receiver. A screen-off broadcast also reports background. The
 * receiverRegistered flag, changed only inside synchronized methods, keeps registration and
 * unregistration paired between the main thread and the delayed callback.
 */
package ru.wellalix.ceoboard.ui.abstracts.security;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;

import timber.log.Timber;

public class SecurityTrackingActivity extends BaseActivity {

    /**
     * True while screenBlockReceiver is registered, so it is registered once and never
     * unregistered twice, which Android rejects with IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    BroadcastReceiver screenBlockReceiver = new BroadcastReceiver () {
        @Override
        public void onReceive (Context context, Intent intent) {
            Timber.d("Получен какой-то ивент от ресивера.");
            // The receiver gets both SCREEN_ON and SCREEN_OFF, but only screen-off reports
            // background; screen-on is just logged.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Timber.d("Это ивент того, что экран потух.");
                scheduleSecurityTracking();
            }
        }
    };

    @Override
    protected void onStop() {
        Timber.d("Вызван метод onStop. Сейчас проверю, нужно ли отслеживать безопасность.");
        // Runs before super.onStop, but the real check happens later, after the delay.
        startSecurityTrackingIfNeeded();
        super.onStop();
    }

    private void startSecurityTrackingIfNeeded () {
        Timber.d("Вызван метод отслеживания безопасности.");
        if (!isDemo()) {
            Timber.d("Прошла проверка на демо-режим и безопасность трекать надо. Жду некоторое время для того чтобы верхнюю активность в стеке активностей смогла сменить активность из другого приложения.");
            // The 150 ms gives the system time to put another app's activity on top of the task
            // stack; checking at once could still find this app on top. Example: Home is pressed,
            // onStop fires, and 150 ms later the launcher's package is on top, so background is
            // reported.
            long delay = 150;
            // By default delay() emits on RxJava's computation scheduler, so this callback runs
            // off the main thread.
            Observable.just(true).delay(delay, TimeUnit.MILLISECONDS).subscribe(t -> {
                if (isApplicationBroughtToBackground()) {
                    Timber.d(String.format("Подождал %d мс, обращаюсь к секюрити менеджеру", delay));
                    scheduleSecurityTracking();
                    // Once backgrounded, the receiver is dropped so later screen-off events don't
                    // report again; onStart registers it anew.
                    unregisterReceivers();
                }
            });
        } else {
            Timber.d("Оказалось, что безопасность отслеживать не нужно т.к. работаем в демо-режиме.");
        }
    }

    @Override
    protected void onDestroy() {
        Timber.d("Вызван метод onDestroy. Сейчас будет выполнен метод, засекающий время пребывания в фоновом режиме и отписка от ресиверов погашения и зажигания экрана.");
        startSecurityTrackingIfNeeded();
        // Unregisters at once; when the delayed callback later calls unregisterReceivers, the flag
        // is already false and nothing happens.
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        Timber.d("Был вызван метод onStart жизненного цикла безопасной активности.");
        super.onStart();
        if (isDemo()) {
            Timber.d("Работа идет в демо-режиме, поэтому не выполняем подписку на ресиверы и не сообщаем менеджеру безопасности о том, что приложение вышло из фонового режима.");
        } else {
            Timber.d("Сейчас будет выполнена регистрация ресиверов погашения и зажигания экрана. Также будет выполнена проверка безопасности и скажем менеджеру безопасности о том, что приложение вышло из фонового режима.");
            registerRecerivers();
            // Reported on every non-demo start, including returns from another activity of this
            // app.
            MyApp.getApp().getSecurityManager().nowInForeground();
        }
    }

    private synchronized void registerRecerivers() {
        if (receiverRegistered) {
            return;
        }
        Timber.d("Была выполнена подписка на ресиверы погашения и зажигания экрана.");
        // One receiver registered twice; a single unregisterReceiver call removes both
        // registrations.
        registerReceiver(screenBlockReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        registerReceiver(screenBlockReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        receiverRegistered = true;
    }

    private synchronized void unregisterReceivers() {
        Timber.d("Вызван метод отписки от ресиверов ивентов погашения и зажигания экрана.");
        if (!receiverRegistered) {
            Timber.d("Уже была выполнена отписка от ресиверов.");
        } else {
            Timber.d("Выполнена отписка от ресиверов.");
            unregisterReceiver(screenBlockReceiver);
            receiverRegistered = false;
        }
    }

    private void scheduleSecurityTracking() {
        Timber.d("Активность попросила менеджера безопасности начать отсчет времени прибыванияв фоновом режиме.");
        MyApp.getApp().getSecurityManager().goneToBackground();
    }

    private boolean isApplicationBroughtToBackground() {
        Timber.d("Вызвана проверка, отправилось ли приложение в бекграунд.");
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        // An empty task list decides nothing here.
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            // A top activity from another package means something else has come to the front.
            if (!topActivity.getPackageName().equals(getPackageName())) {
                Timber.d("Можно считать что приложение отправилось в бекграунд т.к. активность чужого приложения сверху в стеке активностей. :(");
                return true;
            }
        }
        // On current platforms that list holds only this app's own tasks, so the process's own
        // importance tells whether another app's screen has come to the front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        // Any importance other than IMPORTANCE_FOREGROUND, such as visible or cached, counts as
        // background.
        if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true;
        }
        Timber.d("Приложение не ушло в бекграунд т.к. наша активность находится сверху в стеке активностей. :)");
        return false;
    }


}
