package ru.wellalix.ceoboard.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;
import ru.wellalix.ceoboard.ui.pincode.PincodeActivity;

/** The launcher screen sends a new user to the login and a signed-in one to the main screen, behind the pincode. */
@RunWith(LocalServerRunner.class)
public class SplashRoutingTest {

    @Test
    public void routesByAccountAndChecksThePincodeOnReturn() {
        // The launcher is the splash screen; it moves on by itself after a second of real time.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);

        app.signInOnForm("demo@example.com", "demo");

        // The app comes back in a new process: the lock has not been passed since its start.
        MyApp.getApp().getSecurityManager().setSecurityCheckedOnApplicationStart(false);
        app.open(launcher);
        app.waitForActivity(PincodeActivity.class);
        assertNotNull(app.find("keyboard_one"));
        // No fingerprint hardware: the fingerprint button stays hidden and the pincode decides.
        View fingerprint = app.find("fingerprintButton");
        assertTrue(fingerprint == null || fingerprint.getVisibility() != View.VISIBLE);

        for (int i = 0; i < 4; i++) {
            app.tap("keyboard_two");
        }
        app.waitForText("Неверный пин-код");
        assertTrue(app.current() instanceof PincodeActivity);
        for (int i = 0; i < 4; i++) {
            app.tap("keyboard_one");
        }
        app.waitForActivity(MainActivity.class);
        assertEquals("demo@example.com", MyApp.getApp().getCurrentUser().getLogin());
    }
}
