/*
 * Runs the sign-up and password-restore forms from the login screen against the local server.
 * Sign-up is first sent with bad input and then with fixed input. The new account is then used on
 * the login form, where it signs in as an SMB user. Restore is tried with an unknown e-mail before
 * a known one.
 */
package ru.wellalix.ceoboard.ui.signup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;
import ru.wellalix.ceoboard.ui.restore_password.RestorePasswordActivity;

/** A new cloud account from the login screen, then its use; and the password restore. */
@RunWith(LocalServerRunner.class)
public class SignUpAndRestoreTest {

    @Test
    public void signsUpAndThenSignsInWithTheNewAccount() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);
        app.tap("sign_up");
        app.waitForActivity(SignUpActivity.class);

        // "vera" has no @ and the 5-character password is under 8 characters, so both errors must
        // show after a single submit.
        app.type("name_et", "Вера").type("email_et", "vera").type("password_et", "short").tap("sign_up_btn");
        assertNotNull(app.findText("Некорректный e-mail"));
        assertNotNull(app.findText("не менее 8"));

        // Only the e-mail and the password are retyped; the name typed above stays in place.
        app.type("email_et", "vera@example.com").type("password_et", "verasecret").tap("sign_up_btn");
        app.waitForText("Регистрация прошла успешно");
        app.tap("ok_btn");
        app.waitForActivity(AuthorizationActivity.class);

        // Signing in with the just-registered credentials shows that the server stored them.
        app.signInOnForm("vera@example.com", "verasecret");
        assertEquals("vera@example.com", MyApp.getApp().getCurrentUser().getLogin());
        assertTrue(MyApp.getApp().getCurrentUser().isSmb());
    }

    @Test
    public void restoresThePasswordOfAKnownEmailOnly() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);
        app.tap("restore_password");
        app.waitForActivity(RestorePasswordActivity.class);

        app.type("email_et", "nobody@example.com").tap("restore_pwd_btn");
        app.waitForText("не найден");

        app.type("email_et", "anna@example.com").tap("restore_pwd_btn");
        app.waitForText("Инструкция по восстановлению пароля отправлена");
    }
}
