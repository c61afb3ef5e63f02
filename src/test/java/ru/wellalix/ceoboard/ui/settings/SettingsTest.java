/*
 * Drives a signed-in corporate account through the settings screen, then through the pincode
 * change and unset screens, checking each result in SettingsStore and on the current user. The
 * steps must run in this order: the unset screen accepts 3333 only because the change step set it,
 * and that step starts from 1111, which is accepted as the current pincode.
 */
package ru.wellalix.ceoboard.ui.settings;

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
import ru.wellalix.ceoboard.ui.pincode.PincodeActivity;
import ru.wellalix.ceoboard.ui.pincode.PincodeReinputActivity;

/** Settings of a corporate account: e-mail in lists, change of the pincode; and the pincode's removal. */
@RunWith(LocalServerRunner.class)
public class SettingsTest {

    @Test
    public void showsEmailsChangesAndUnsetsThePincode() {
        AppDriver app = AppDriver.signedInCorporate("boris@example.com", "boris");
        app.drawer("Настройки");
        // E-mails are shown in lists at this point, so one tap of the switch turns them off.
        assertTrue(SettingsStore.isEmailsShownInLists());
        app.tap("show_email_in_lists_sw");
        assertFalse(SettingsStore.isEmailsShownInLists());

        app.tap("change_pincode_clickable");
        app.waitForActivity(PincodeReinputActivity.class);
        app.waitForText("Введите текущий пин-код");
        // 2222 is refused as the current pincode before 1111 is accepted, so the screen's error
        // path is covered too.
        pin(app, "keyboard_two");
        app.waitForText("Неверный пин-код");
        pin(app, "keyboard_one");
        app.waitForText("Введите новый пин-код");
        pin(app, "keyboard_three");
        app.waitForText("Повторите новый пин-код");
        pin(app, "keyboard_three");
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

    /**
     * Enters a four-digit pincode made of one key tapped four times, then idles 500 ms so the
     * screen can react before the next wait.
     */
    private static void pin(AppDriver app, String key) {
        for (int i = 0; i < 4; i++) {
            app.tap(key);
        }
        app.idle(500);
    }
}
