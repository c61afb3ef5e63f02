package ru.wellalix.ceoboard.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.R;

/** The main screen's drawer: each item opens its screen; unread counts show on the items. */
@RunWith(LocalServerRunner.class)
public class MainShellTest {

    @Test
    public void corporateDrawerOpensEachScreenAndShowsUnreadCounts() {
        AppDriver app = AppDriver.launch();
        app.waitForActivity(ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity.class);
        app.tap("switch_corp");
        app.type("address_server", LocalServerRunner.serverUrl())
                .type("login_et", "demo@example.com").type("password_et", "demo").tap("sign_in_bt");
        app.waitFor("the pincode screen", 15000, () -> app.find("keyboard_one") != null ? true : null);
        for (int i = 0; i < 8; i++) {
            app.tap("keyboard_one");
        }
        app.waitForActivity(MainActivity.class);
        app.idle(2000);

        Map<String, String> badges = app.waitFor("the unread counts", 15000, () -> {
            Map<String, String> b = badges(app);
            return b.containsKey("Уведомления") ? b : null;
        });
        // The server holds two unread notifications for this user (n1, n3).
        assertEquals(badges.toString(), "2", badges.get("Уведомления"));
        // The start loads the company twice at once; one load wins, and all five people are
        // stored once, with the company's version.
        ru.wellalix.ceoboard.models.database.DatabaseManager db =
                ru.wellalix.ceoboard.MyApp.getApp().getDataManager().getDatabase();
        assertEquals(5, db.getListPeople().size());
        assertTrue(db.getVersion(ru.wellalix.ceoboard.models.entity.enums.VersionType.PEOPLES.getId()) > 0);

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
            if (!item.getValue().equals(title)) {
                wrong.add(item.getKey() + " -> " + title + " " + app.texts());
            }
        }
        assertTrue(String.join("\n", wrong), wrong.isEmpty());
    }

    private static String title(AppDriver app) {
        TextView toolbarTitle = (TextView) app.current().findViewById(R.id.titleToolBar);
        if (toolbarTitle != null && toolbarTitle.isShown()) {
            return toolbarTitle.getText().toString();
        }
        TextView collapsing = (TextView) app.current().findViewById(R.id.tittle_collapsing);
        return collapsing != null ? collapsing.getText().toString() : null;
    }

    /** Item name → badge text, as the open drawer shows them. */
    private static Map<String, String> badges(AppDriver app) {
        DrawerLayout layout = findDrawerLayout(app.current().getWindow().getDecorView());
        layout.openDrawer(Gravity.START, false);
        app.idle(200);
        Map<String, String> badges = new LinkedHashMap<>();
        collectBadges(layout, badges);
        layout.closeDrawer(Gravity.START, false);
        return badges;
    }

    private static void collectBadges(View view, Map<String, String> out) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        if (group instanceof android.support.v7.widget.RecyclerView) {
            int nameId = id("material_drawer_name");
            int badgeId = id("material_drawer_badge");
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = group.getChildAt(i);
                TextView name = (TextView) row.findViewById(nameId);
                TextView badge = (TextView) row.findViewById(badgeId);
                if (name != null && badge != null && badge.isShown() && badge.getText().length() > 0) {
                    out.put(name.getText().toString(), badge.getText().toString());
                }
            }
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            collectBadges(group.getChildAt(i), out);
        }
    }

    private static int id(String name) {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static DrawerLayout findDrawerLayout(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                DrawerLayout found = findDrawerLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
