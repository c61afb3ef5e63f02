/*
 * Checks that each drawer item opens its own screen, for a company user and for a cloud user.
 * checkRoutes taps the items in map order and reads the screen title after each one. It gathers
 * every mismatch and asserts once at the end, so one run reports all wrong routes. title prefers
 * the toolbar title when it is shown and falls back to the collapsing title.
 */
package ru.wellalix.ceoboard.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.R;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.enums.VersionType;

/** The main screen's drawer: each item opens its screen (the unread counts: DrawerCountsTest). */
@RunWith(LocalServerRunner.class)
public class MainShellTest {

    @Test
    public void corporateDrawerOpensEachScreen() {
        AppDriver app = AppDriver.signedInCorporate("demo@example.com", "demo");
        // The start loads the company twice at once; one load wins, and all five people are
        // stored once, with the company's version.
        DatabaseManager db = MyApp.getApp().getDataManager().getDatabase();
        // A people version above zero means a company load has been stored.
        app.waitFor("the company's version", 15000, () -> db.getVersion(VersionType.PEOPLES.getId()) > 0 ? true : null);
        // The extra idle lets the other concurrent load finish, so the count of five also covers a
        // doubled insert.
        app.idle(1000);
        assertEquals(5, db.getListPeople().size());

        // LinkedHashMap keeps insertion order, so the drawer is tapped in this order; "О
        // приложении" comes last, so the check on "Версия" below runs on that screen.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Монитор", "Монитор");
        expected.put("Отчёты", "Все отчёты");
        expected.put("Сотрудники", "Сотрудники");
        expected.put("Уведомления", "Все"); // the list names its group filter
        expected.put("Задачи", "Задачи");
        expected.put("Поручения", "Поручения");
        expected.put("Обратная связь", "Обратная связь");
        expected.put("Настройки", "Настройки");
        expected.put("Аккаунты", "Аккаунты");
        expected.put("О приложении", "О приложении");
        checkRoutes(app, expected);
        assertNotNull(app.findText("Версия"));
    }

    @Test
    public void cloudDrawerOpensItsOwnScreens() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Команды", "Команды");
        expected.put("Тарифный план", "Тарифный план");
        expected.put("Промокод", "Промокод");
        expected.put("Отчёты", "Все отчёты");
        checkRoutes(app, expected);
    }

    private static void checkRoutes(AppDriver app, Map<String, String> expected) {
        List<String> wrong = new ArrayList<>();
        for (Map.Entry<String, String> item : expected.entrySet()) {
            app.drawer(item.getKey());
            app.idle(1500);
            String title = title(app);
            // A null title, when neither title view is found, counts as a mismatch too.
            if (!item.getValue().equals(title)) {
                // Each failure records the item, the title seen and all visible texts, to show
                // where the tap led.
                wrong.add(item.getKey() + " -> " + title + " " + app.texts());
            }
        }
        assertTrue(String.join("\n", wrong), wrong.isEmpty());
    }

    private static String title(AppDriver app) {
        TextView toolbarTitle = (TextView) app.current().findViewById(R.id.titleToolBar);
        // A toolbar title that exists but is hidden would be stale, so the collapsing title is
        // used instead.
        if (toolbarTitle != null && toolbarTitle.isShown()) {
            return toolbarTitle.getText().toString();
        }
        TextView collapsing = (TextView) app.current().findViewById(R.id.tittle_collapsing);
        // Returns null when neither view is in the current activity.
        return collapsing != null ? collapsing.getText().toString() : null;
    }
}
