/*
 * Signs in to the cloud as the demo account through AppDriver, waits for the main activity, then
 * checks that the app's current user holds the login that was entered.
 */
package ru.wellalix.ceoboard.ui.authorization;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;

/** Sign-in to the cloud from the app's start. */
@RunWith(LocalServerRunner.class)
public class LoginTest {

    @Test
    public void signsInToTheCloudAndOpensTheMainScreen() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");

        app.waitForActivity(MainActivity.class);
        // The check comes after the wait, so it reads the user only once sign-in has reached the
        // main screen.
        assertEquals("demo@example.com", MyApp.getApp().getCurrentUser().getLogin());
    }
}
