package ru.wellalix.ceoboard.ui.menu;

import static org.junit.Assert.assertEquals;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;

/** The unread counts beside the drawer items (EntityNotReadCountLoader through DrawerController). */
@RunWith(LocalServerRunner.class)
public class DrawerCountsTest {

    @Test
    public void showsTheUnreadReportsAndTheTeamInvites() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");

        // team2 and team3 invite demo (teams.json); no report is loaded yet
        waitForBadge(app, "Команды", "2");
        assertEquals(null, badge(app, "Отчёты"));

        app.drawer("Отчёты");
        app.waitForText("Панель руководителя");
        // seven unread reports (reports.json), the folder not counted
        waitForBadge(app, "Отчёты", "7");
    }

    private static void waitForBadge(AppDriver app, String item, String count) {
        app.waitFor(item + " " + count, 5000, () -> count.equals(badge(app, item)));
    }

    /** Opens the drawer and returns the number shown right after the item, if any. */
    private static String badge(AppDriver app, String item) {
        openDrawer(app.current().getWindow().getDecorView());
        app.idle(200);
        List<String> texts = app.texts();
        int i = texts.lastIndexOf(item);
        String next = i >= 0 && i + 1 < texts.size() ? texts.get(i + 1) : "";
        return next.matches("\\d+") ? next : null;
    }

    private static void openDrawer(View view) {
        if (view instanceof DrawerLayout) {
            ((DrawerLayout) view).openDrawer(Gravity.START, false);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                openDrawer(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
