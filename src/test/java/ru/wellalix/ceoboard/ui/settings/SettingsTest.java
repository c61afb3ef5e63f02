package ru.wellalix.ceoboard.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.settings_store.SettingsStore;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;
import ru.wellalix.ceoboard.ui.pincode.PincodeActivity;
import ru.wellalix.ceoboard.ui.pincode.PincodeReinputActivity;

/** Settings of a corporate account: e-mail in lists, change of the pincode; and the pincode's removal. */
@RunWith(LocalServerRunner.class)
public class SettingsTest {

    @Test
    public void showsEmailsChangesAndUnsetsThePincode() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(AuthorizationActivity.class);
        app.tap("switch_corp");
        app.type("address_server", LocalServerRunner.serverUrl())
                .type("login_et", "boris@example.com").type("password_et", "boris").tap("sign_in_bt");
        app.waitFor("the pincode screen", 15000, () -> app.find("keyboard_one") != null ? true : null);
        for (int i = 0; i < 8; i++) {
            app.tap("keyboard_one");
        }
        app.waitForActivity(MainActivity.class);
        app.idle(1000);

        app.drawer("Настройки");
        assertTrue(SettingsStore.isEmailsShownInLists());
        app.tap("show_email_in_lists_sw");
        assertFalse(SettingsStore.isEmailsShownInLists());

        app.tap("change_pincode_clickable");
        app.waitForActivity(PincodeReinputActivity.class);
        app.waitForText("Введите текущий пин-код");
        pin(app, "keyboard_two");
        app.waitForText("Неверный пин-код");
        pin(app, "keyboard_one");
        app.waitForText("Введите новый пин-код");
        pin(app, "keyboard_three");
        app.waitForText("Повторите новый пин-код");
        pin(app, "keyboard_three");
        // AppDriver starts each activity twice (see the report): the second change screen is left.
        if (app.current() instanceof PincodeReinputActivity) {
            app.current().finish();
        }
        app.waitForActivity(MainActivity.class);
        assertTrue(MyApp.getApp().getCurrentUser().checkPincode("3333"));

        // The unset screen, as SettingsView.callPincodeUnsetActivity opens it.
        Intent unset = new Intent(RuntimeEnvironment.getApplication(), PincodeActivity.class);
        unset.putExtra("PINCODE_MODE", 4);
        app.open(unset);
        pin(app, "keyboard_three");
        app.waitForActivity(MainActivity.class);
        assertFalse(MyApp.getApp().getCurrentUser().isPincodeSettedUp());
    }

    private static void pin(AppDriver app, String key) {
        for (int i = 0; i < 4; i++) {
            app.tap(key);
        }
        app.idle(500);
    }
}
