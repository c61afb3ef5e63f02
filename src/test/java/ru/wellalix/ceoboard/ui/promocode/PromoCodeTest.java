/*
 * Drives the drawer's promo-code screen end to end against the local server. A typed code is
 * activated, and the tariff screen then reports the promo. A code delivered through the barcode
 * scanner activity is copied into the input field before activation. An empty field, an unknown
 * code and an already used code are each refused, and the demo account's trial is unchanged. Each
 * test signs in through AppDriver on its own.
 */
package ru.wellalix.ceoboard.ui.promocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.ui.authorization.barcode.BarcodeScanActivity;

/**
 * Promo-code activation from the drawer, typed and scanned. Codes are activated as promo@example.com,
 * so that the other tests' users keep their trial.
 */
@RunWith(LocalServerRunner.class)
public class PromoCodeTest {

    @Test
    public void aTypedCodeTurnsTheTrialIntoThePromoTariff() {
        AppDriver app = AppDriver.signedIn("promo@example.com", "promo");
        app.drawer("Промокод");
        // type returns the driver, so tap runs only after the code is in the field.
        app.type("promoCodeEt", "CEO-3M").tap("activatePromoBtn");
        app.waitForText("Промокод активирован");

        // texts() is a snapshot, so the "Действует до" check runs only after the promo heading has
        // been waited for.
        app.drawer("Тарифный план");
        app.waitForText("Действует промокод");
        assertTrue(app.texts().contains("Действует до"));
    }

    @Test
    public void aScannedCodeIsActivated() {
        AppDriver app = AppDriver.signedIn("promo@example.com", "promo");
        app.drawer("Промокод");
        app.tap("qrCodeBtn");
        // The scan is handed straight to the scanner activity's handleResult as a QR-format Result
        // that carries the code, with the raw bytes and result points left null.
        app.waitForActivity(BarcodeScanActivity.class).handleResult(new Result("CEO-12M", null, null, BarcodeFormat.QR_CODE));
        app.idle(300);
        // After the short idle the scanner must have closed, leaving MainActivity in front with
        // the scanned code written into promoCodeEt.
        assertTrue(app.current() instanceof MainActivity);
        assertEquals("CEO-12M", ((EditText) app.view("promoCodeEt")).getText().toString());
        app.tap("activatePromoBtn");
        app.waitForText("Промокод активирован");
    }

    @Test
    public void aWrongOrUsedCodeIsRefused() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        app.drawer("Промокод");
        // Tapping with an empty field must set an error on the field itself. getError returns a
        // CharSequence, so String.valueOf turns a missing error into "null" and the assertion
        // fails.
        app.tap("activatePromoBtn");
        assertEquals("Введите промокод", String.valueOf(((EditText) app.view("promoCodeEt")).getError()));

        app.type("promoCodeEt", "NO-SUCH-CODE").tap("activatePromoBtn");
        app.waitForText("Промокод не найден");
        app.type("promoCodeEt", "USED-1M").tap("activatePromoBtn");
        app.waitForText("Промокод уже активирован");

        // After both refusals the demo account still shows its 14 trial days.
        app.drawer("Тарифный план");
        app.waitForText("Дней осталось: 14");
    }
}
