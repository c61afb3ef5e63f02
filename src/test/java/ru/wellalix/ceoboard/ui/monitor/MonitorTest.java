package ru.wellalix.ceoboard.ui.monitor;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.TestBilling;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;

/**
 * The monitor dashboard, the app's first screen after sign-in (stubs/server/data/monitors.json: the
 * root monitor's page has the sections Продажи, Команда and Финансы, and one child monitor).
 */
@RunWith(LocalServerRunner.class)
public class MonitorTest {

    @After
    public void unpaid() {
        TestBilling.own(null);
    }

    /** A cloud user in the trial (anna: no subscription): every tile, the trial card, the result filter. */
    @Test
    public void showsTheTilesFirstAndFiltersThemByResult() {
        AppDriver app = AppDriver.signedIn("anna@example.com", "anna");

        app.waitForText("KPI отдела продаж");
        app.waitForText("Дней пробного периода осталось: 14");
        app.drawer("Монитор");
        app.waitForText("KPI отдела продаж");
        // the rating's period titles and the panel's update time (seconds, 09.12.2026)
        scrollToText(app, "Декабрь / Ноябрь");
        assertTrue(((TextView) scrollToText(app, "Обновлено")).getText().toString().endsWith("2026"));
        scrollToEnd(app);
        app.waitForText("Денежный поток");

        filter(app, "monitor_filter_good");
        // the KPI bar tile has no result (grey); revenue rose, and rising is good: good
        app.waitFor("the good tiles", 5000, () -> app.findText("KPI отдела продаж") == null);
        app.waitForText("16.1");

        filter(app, "monitor_filter_bad");
        scrollToEnd(app);
        // cash fell by 20% where rising is good: bad; costs rose by 5% where falling is good: normal
        app.waitForText("Денежный поток");
        assertNull(app.findText("Затраты"));
        assertNull(app.findText("Выручка"));

        filter(app, "monitor_filter_normal");
        scrollToEnd(app);
        app.waitForText("Затраты");
        assertNull(app.findText("Денежный поток"));

        // the tile opens its report: the costs' trend chart
        app.tap("Затраты");
        app.waitForText("100%");
    }

    /** A base-tariff user sees the first two sections; the limit card takes the third one's place. */
    @Test
    public void aBaseTariffUserSeesTheLimitCardInsteadOfTheThirdSection() {
        TestBilling.own("base_month_0");
        AppDriver app = AppDriver.signedIn("anna@example.com", "anna");

        app.waitForText("KPI отдела продаж");
        // the status comes from the store after the first page; the next load applies it
        app.drawer("Монитор");
        app.waitForText("KPI отдела продаж");
        scrollToEnd(app);
        app.waitForText("Финансы");
        app.waitForText("На бесплатном тарифе доступна часть отчётов");
        assertNull(app.findText("Денежный поток"));
        scrollTo(app, 0);
        assertNull(app.findText("Дней пробного периода осталось"));
    }

    /** A company server's user opens a child monitor from the toolbar (a cloud user has no such item). */
    @Test
    public void opensAChildMonitor() {
        AppDriver app = AppDriver.launch();
        app.waitForText("Войти");
        app.tap("switch_corp");
        app.type("address_server", LocalServerRunner.serverUrl() + "corp/hs/service");
        app.signInOnForm("demo", "demo");
        app.waitForText("KPI отдела продаж");

        app.menu("monitor_action_childs");
        pickInPopupList(app, "Монитор продаж");

        app.waitForText("Монитор продаж");
        app.waitForText("Показатели");
        app.waitForText("Новые клиенты");
        assertNull(app.findText("Выручка"));
    }

    private static void filter(AppDriver app, String button) {
        app.menu("monitor_action_filter");
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(app.id(button)).performClick();
        app.idle(500);
    }

    /** Picks the item with this title in the list the latest popup shows (the children menu). */
    private static void pickInPopupList(AppDriver app, String title) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = findList(content);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                app.idle(500);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the popup");
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void scrollToEnd(AppDriver app) {
        RecyclerView list = (RecyclerView) app.view("monitor_page_report_list");
        scrollTo(app, list.getAdapter().getItemCount() - 1);
    }

    /** Scrolls the tiles down one at a time until one shows this text. */
    private static View scrollToText(AppDriver app, String text) {
        int count = ((RecyclerView) app.view("monitor_page_report_list")).getAdapter().getItemCount();
        for (int i = 0; i < count && app.findText(text) == null; i++) {
            scrollTo(app, i);
        }
        return app.waitForText(text);
    }

    private static void scrollTo(AppDriver app, int position) {
        ((RecyclerView) app.view("monitor_page_report_list")).scrollToPosition(position);
        app.idle(300);
    }
}
