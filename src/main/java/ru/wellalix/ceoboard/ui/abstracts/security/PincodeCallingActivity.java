/*
 * Activity base class that, whenever it is created, started or handed a new intent, asks the
 * shared SecurityManager whether a PIN screen is needed and starts PincodeActivity with a mode
 * extra. Outside demo mode, a user with no PIN yet is sent to PincodeActivity with mode 1 after
 * creation and again on a new intent. When the manager reports the app as unsecure, onStart sends
 * the user there with mode 2. The manager's "already called" flag and its open-screen count keep
 * these paths from stacking PIN screens, so the flag is set on each launch and cleared when a new
 * intent arrives.
 */
package ru.wellalix.ceoboard.ui.abstracts.security;

import android.content.Intent;
import android.os.Bundle;

import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.ui.pincode.PincodeActivity;

import timber.log.Timber;

public class PincodeCallingActivity extends SecurityTrackingActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Timber.d("Вызван метод onCreate.");
        // Runs only outside demo mode, with a current user who has no PIN yet and no PIN screen
        // already requested. Setting the flag before launching keeps onStart's check and later
        // creations from opening a second screen.
        if(!isDemo()&&MyApp.getApp().getCurrentUser()!=null&&!MyApp.getApp().getCurrentUser().isPincodeSettedUp()&&!MyApp.getApp().getSecurityManager().isPincodeActivityAlreadyCalled()) {
            Timber.d(String.format("Попал в блок кода, вызывающий активность ввода(не проверки) пин-кода." +
                            "Флаги: isPincodeSettedUp: %b, isPincodeActivityAlreadyCalled: %b",
                    MyApp.getApp().getCurrentUser().isPincodeSettedUp(),MyApp.getApp().getSecurityManager().isPincodeActivityAlreadyCalled()));
            MyApp.getApp().getSecurityManager().setPincodeActivityAlreadyCalled(true);
            callPincodeInputActivity();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is treated as a return from the PIN screen: the flag is cleared and one
        // open PIN activity is subtracted. The condition below therefore depends only on demo mode
        // and the user's PIN state.
        MyApp.getApp().getSecurityManager().setPincodeActivityAlreadyCalled(false);
        MyApp.getApp().getSecurityManager().pincodeActivityFinished();
        if(!isDemo()&&!MyApp.getApp().getCurrentUser().isPincodeSettedUp()&&!MyApp.getApp().getSecurityManager().isPincodeActivityAlreadyCalled()) {
            Timber.d(String.format("Попал в блок кода, вызывающий активность ввода(не проверки) пин-кода." +
                            "Флаги: isPincodeSettedUp: %b, isPincodeActivityAlreadyCalled: %b",
                    MyApp.getApp().getCurrentUser().isPincodeSettedUp(),MyApp.getApp().getSecurityManager().isPincodeActivityAlreadyCalled()));
            callPincodeInputActivity();
        }
    }

    public void callPincodeInputActivity(){
        Timber.d("Вызываю активность ввода пинкода.");
        Intent intent = new Intent(this, PincodeActivity.class);
        // Mode 1 is used when the user has no PIN yet; startAuthentification sends 2 instead.
        intent.putExtra("PINCODE_MODE",1);
        startActivity(intent);
        final int enter_anim = android.R.anim.fade_in;
        final int exit_anim = android.R.anim.fade_out;
        overridePendingTransition(enter_anim, exit_anim);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from other screens and from the background, so
        // the lock check repeats each time.
        checkSecurity();
    }
    private void checkSecurity(){
        Timber.d("Вызван метод проверки безопасности");
        if(MyApp.getApp().getSecurityManager().isUnsecure()) {
            Timber.d("Активность небезопасна. Начинаю аутентификацию");
            startAuthentification();
        }
        else
            Timber.d("Активность безопасна.");
    }
    protected void startAuthentification() {
        Timber.d("Вызван метод запуска активности ввода пинкода.");
        Timber.d(String.format("Флаги безопасности следующие: moreThanOnePincodeActivities: %b, isPincodeActivityAlreadyCalled: %b",
                MyApp.getApp().getSecurityManager().moreThanOnePincodeActivities(),MyApp.getApp().getSecurityManager().isPincodeActivityAlreadyCalled()));
        // Launches only when at most one PIN activity is counted as open and none was already
        // requested. For example, count 0 and flag false launches; count 2 or flag true does not.
        if(!MyApp.getApp().getSecurityManager().moreThanOnePincodeActivities()&& !MyApp.getApp().getSecurityManager().isPincodeActivityAlreadyCalled()){
            Timber.d("Иными словами активность пинкода нужно вызывать.");
            Intent intent = new Intent(this, PincodeActivity.class);
            intent.putExtra("PINCODE_MODE",2);
            startActivity(intent);
            final int enter_anim = android.R.anim.fade_in;
            final int exit_anim = android.R.anim.fade_out;
            overridePendingTransition(enter_anim, exit_anim);
            // Set after launching so a following onStart, which can come before the PIN screen
            // finishes, does not start another one.
            MyApp.getApp().getSecurityManager().setPincodeActivityAlreadyCalled(true);
        }
        else
            Timber.d("Короче, активность пинкода вызывать не надо.");
    }
}
