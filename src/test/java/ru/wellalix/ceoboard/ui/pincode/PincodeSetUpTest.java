/*
 * Signs in for the first time on a fresh launch, then drives the pincode screen through a mismatch
 * and a match, and checks that the user holds the final pin. pin taps one key four times and idles
 * so that the screen can move on.
 */
package ru.wellalix.ceoboard.ui.pincode;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;

/** After the first sign-in the app asks for a new pincode twice and refuses two that differ. */
@RunWith(LocalServerRunner.class)
public class PincodeSetUpTest {

    @Test
    public void refusesAMismatchThenSetsThePincode() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);
        app.type("login_et", "anna@example.com").type("password_et", "anna").tap("sign_in_bt");
        app.waitForText("Придумайте пин-код");
        // Four ones followed by four twos differ, so the app reports the mismatch and stays on
        // PincodeActivity.
        pin(app, "keyboard_one");
        app.waitForText("Повторите пин-код");
        pin(app, "keyboard_two");
        app.waitForText("Пин-коды не совпадают");
        assertTrue(app.current() instanceof PincodeActivity);

        // After the mismatch a single entry is taken as the new pin and the repeat prompt comes
        // back; two equal entries lead to MainActivity.
        pin(app, "keyboard_four");
        app.waitForText("Повторите пин-код");
        pin(app, "keyboard_four");
        app.waitForActivity(MainActivity.class);
        // keyboard_four tapped four times makes 4444.
        assertTrue(MyApp.getApp().getCurrentUser().checkPincode("4444"));
    }

    private static void pin(AppDriver app, String key) {
        for (int i = 0; i < 4; i++) {
            app.tap(key);
        }
        app.idle(500);
    }
}
