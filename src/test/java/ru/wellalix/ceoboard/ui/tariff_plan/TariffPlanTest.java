/*
 * Checks the tariff-plan screen against a billing stub whose owned subscription each test sets
 * through TestBilling. The trial length comes from a start time kept in shared preferences, which
 * trialBegan rewrites by reflection to put the trial into its last day or past its end.
 * PurchaseRepository keeps one repository for the whole JVM, so the @After methods reset state: no
 * owned subscription and a trial starting now. Later tests therefore see a fresh 14-day trial.
 */
package ru.wellalix.ceoboard.ui.tariff_plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.TestBilling;

import android.content.SharedPreferences;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.models.data.repositories.PurchaseRepository;
import ru.wellalix.ceoboard.models.data.repositories.TrialPeriodDateRepository;

/** Tariff plans and purchase (drawer item, monitor's trial card), the trial and the tariff order. */
@RunWith(LocalServerRunner.class)
@Config(qualifiers = "w360dp-h1280dp") // the plans and the card on one screen
public class TariffPlanTest {

    /**
     * Runs before and after each test so that no owned subscription carries over into another
     * test.
     */
    @Before
    @After
    public void unpaid() {
        TestBilling.own(null);
    }

    @Test
    public void plansOpenFromTheTrialCardAndAPurchaseEndsUnpaid() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        app.waitForText("Дней пробного периода осталось: 14");

        app.tap("Оформить подписку");
        app.waitForText("Дней осталось: 14");
        app.waitForText("2490,00\u00A0₽");
        List<String> texts = app.texts();
        assertEquals("Тарифный план", texts.get(0));
        assertTrue(texts.contains("Пробный период"));
        // cheapest base plan first, the quarter is not offered, gold last
        int month = texts.indexOf("99,00\u00A0₽");
        int year = texts.indexOf("990,00\u00A0₽");
        int gold = texts.indexOf("2490,00\u00A0₽");
        assertTrue(texts.toString(), month >= 0 && month < year && year < gold);
        assertFalse(texts.contains("270,00\u00A0₽"));

        // With nothing owned, the gold purchase does not complete: the status stays the trial, and
        // both the plans and the trial count remain on screen.
        app.tap("2490,00\u00A0₽").idle(1000);

        assertEquals(PurchaseRepository.PURCHASE_STATUS_TRIAL, PurchaseRepository.INSTANCE.getPurchaseStatusImmediately());
        assertTrue(app.texts().contains("Дней осталось: 14"));
        assertTrue(app.texts().contains("2490,00\u00A0₽"));
    }

    @Test
    public void onlyPlansRankingAboveTheOwnedSubscriptionAreOffered() {
        // Owning the monthly base plan removes its 99,00 price but leaves the yearly plan and
        // gold, which rank above it.
        TestBilling.own("base_month_0");
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        app.drawer("Тарифный план");
        app.waitForText("Период: месяц");
        app.waitForText("2490,00\u00A0₽");
        assertTrue(app.texts().contains("990,00\u00A0₽"));
        assertFalse(app.texts().contains("99,00\u00A0₽"));

        TestBilling.own("base_year_0");
        // Switching to another drawer item and back reopens the plans screen, so it reads the
        // newly owned subscription.
        app.drawer("Промокод").drawer("Тарифный план");
        app.waitForText("Период: год");
        app.waitForText("2490,00\u00A0₽");
        assertFalse(app.texts().contains("990,00\u00A0₽"));

        TestBilling.own("gold_year_0");
        app.drawer("Промокод").drawer("Тарифный план");
        // The check yields null rather than false until the repository reports gold.
        app.waitFor("the gold card", 15000, () -> PurchaseRepository.INSTANCE.getPurchaseStatusImmediately()
                == PurchaseRepository.PURCHASE_STATUS_GOLD ? true : null);
        // One more reopening, with 2 s to settle, lets the screen be drawn after the gold status
        // is known.
        app.drawer("Промокод").drawer("Тарифный план").idle(2000);
        assertTrue(app.texts().toString(), app.texts().contains("Тариф Gold"));
        assertFalse(app.texts().contains("2490,00\u00A0₽"));
    }

    @Test
    public void theTrialEndsAfterFourteenDays() throws ReflectiveOperationException {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        app.drawer("Тарифный план");
        app.waitForText("Дней осталось: 14");

        // A start 13 days 12 hours ago leaves 12 hours of the 14-day trial, which the screen
        // counts as 1 day; the status is still the trial.
        trialBegan(Duration.ofDays(13).plusHours(12));
        app.drawer("Промокод").drawer("Тарифный план");
        app.waitFor("one day left", 15000, () -> app.texts().contains("Дней осталось: 1") ? true : null);
        assertEquals(PurchaseRepository.PURCHASE_STATUS_TRIAL, PurchaseRepository.INSTANCE.getPurchaseStatusImmediately());

        // A start one minute more than 14 days ago puts the trial past its end.
        trialBegan(Duration.ofDays(14).plusMinutes(1));
        app.drawer("Промокод").drawer("Тарифный план");
        app.waitForText("Пробный период закончился");
        assertEquals(PurchaseRepository.PURCHASE_STATUS_TRIAL_EXPIRED, PurchaseRepository.INSTANCE.getPurchaseStatusImmediately());

        app.drawer("Монитор");
        app.waitForText("Пробный период закончился. Оформите подписку, чтобы видеть все отчёты.");
    }

    @After
    public void trialBeginsNow() throws ReflectiveOperationException {
        trialBegan(Duration.ZERO);
    }

    /**
     * As if the trial had begun this long ago: the start the app keeps in its preferences, in the
     * repository PurchaseRepository holds (a Kotlin object, so made in the first test of this JVM) and
     * in a new one (as the screens make them).
     */
    private static void trialBegan(Duration ago) throws ReflectiveOperationException {
        long start = System.currentTimeMillis() - ago.toMillis();
        Field held = PurchaseRepository.class.getDeclaredField("trialPeriodDateRepository");
        held.setAccessible(true);
        Field pref = TrialPeriodDateRepository.class.getDeclaredField("pref");
        pref.setAccessible(true);
        // commit writes synchronously, so the next screen to open reads the new start.
        for (Object repository : new Object[]{held.get(null), new TrialPeriodDateRepository(RuntimeEnvironment.getApplication())}) {
            ((SharedPreferences) pref.get(repository)).edit().putLong("trial_period_start_date", start).commit();
        }
    }
}
