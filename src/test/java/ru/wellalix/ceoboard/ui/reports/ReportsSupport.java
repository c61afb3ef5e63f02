package ru.wellalix.ceoboard.ui.reports;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import ru.wellalix.ceoboard.AppDriver;

/** Small steps the report tests need beyond AppDriver (toolbar menus, pull to refresh, search submit). */
final class ReportsSupport {

    private ReportsSupport() {
    }

    /** Signs in and opens the drawer's "Отчёты" (the report list). */
    static AppDriver reports() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        app.drawer("Отчёты");
        // The drawer's own close is animated and does not finish under Robolectric: closed at once.
        for (View v : all(app)) {
            if (v instanceof DrawerLayout) {
                ((DrawerLayout) v).closeDrawer(Gravity.START, false);
            }
        }
        app.idle(300);
        app.waitForText("Панель руководителя");
        return app;
    }

    static List<View> all(AppDriver app) {
        List<View> out = new ArrayList<>();
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(app.current().getWindow().getDecorView());
        while (!queue.isEmpty()) {
            View v = queue.poll();
            out.add(v);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    queue.add(((ViewGroup) v).getChildAt(i));
                }
            }
        }
        return out;
    }

    /** The row view (the list item) that shows this title. */
    static View row(AppDriver app, String title) {
        View v = app.waitForText(title);
        while (v.getParent() instanceof View && !(((View) v.getParent()) instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View inRow(View row, String idName, AppDriver app) {
        return row.findViewById(app.id(idName));
    }

    static String text(View v) {
        return String.valueOf(((TextView) v).getText());
    }
}
