package ru.wellalix.ceoboard.ui.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.PopupMenu;

import com.android.billingclient.api.MonitorTariff;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;

/** The monitor dashboard: the app's first screen after sign-in (stubs/server/data/monitors.json). */
@RunWith(LocalServerRunner.class)
public class MonitorTest {

    @After
    public void unpaid() {
        MonitorTariff.own(null);
    }

    @Test
    public void showsTheTilesFirstAndFiltersThemByResult() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");

        app.waitForText("KPI отдела продаж");
        app.waitForText("16.1");
        app.drawer("Монитор");
        app.waitForText("KPI отдела продаж");

        toolbarMenu(app, "monitor_action_filter");
        tapInPopup(app, "monitor_filter_good");
        // the KPI bar tile has no result (grey), the revenue trend rose with "positive": good
        app.waitFor("the filter", 5000, () -> app.findText("KPI отдела продаж") == null);
        assertNotNull(app.findText("Выручка"));
    }

    private static void toolbarMenu(AppDriver app, String id) {
        Toolbar toolbar = (Toolbar) app.view("toolbar");
        toolbar.getMenu().performIdentifierAction(app.id(id), 0);
        app.idle(300);
    }

    private static void tapInPopup(AppDriver app, String id) {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        content.findViewById(app.id(id)).performClick();
        app.idle(500);
    }
}
