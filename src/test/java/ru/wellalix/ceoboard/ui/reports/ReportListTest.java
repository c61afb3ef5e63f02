/*
 * UI tests of the report list, each starting from ReportsSupport.reports(), which signs in as the
 * demo user and opens the list. Row checks go through ReportsSupport.row and inRow: row climbs
 * from a title's view up to its RecyclerView item, and inRow finds a child there by id name. The
 * read flag is verified on the server itself through onServer rather than through the screen.
 * Loading, downloads and server writes finish asynchronously, so results are awaited with
 * AppDriver.waitFor and a timeout.
 */
package ru.wellalix.ceoboard.ui.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ru.wellalix.ceoboard.ui.reports.ReportsSupport.inRow;
import static ru.wellalix.ceoboard.ui.reports.ReportsSupport.reports;
import static ru.wellalix.ceoboard.ui.reports.ReportsSupport.row;

import android.view.View;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.Report;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;

/** The report list (drawer "Отчёты"): refresh, search, folders, offline download, read/unread, linked reports, info. */
@RunWith(LocalServerRunner.class)
public class ReportListTest {

    /**
     * Builds the API client from the signed-in user's stored password and address. It fetches the
     * report list with a blocking call and returns the report whose repid matches. If none
     * matches, orElseThrow raises AssertionError and the test fails.
     */
    private static Report onServer(String repid) {
        ru.wellalix.ceoboard.models.entity.User user = MyApp.getApp().getCurrentUser();
        List<Report> all = Querys.createApi(user.getPassword(), user.getAddress()).getReports(0).blockingGet().reports;
        return all.stream().filter(r -> repid.equals(r.getRepid())).findFirst().orElseThrow(AssertionError::new);
    }

    @Test
    public void listShowsTheServersTopLevelReportsAndRefreshes() {
        AppDriver app = reports();
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Панель руководителя") && texts.contains("Панель результатов")
                && texts.contains("Выручка") && texts.contains("Продажи"));
        // reports inside a folder are not at the top level
        assertFalse(texts.contains("KPI отдела продаж"));

        // Pulling to refresh reloads the list. The count check then proves the reload replaced the
        // rows rather than appending them, since "Продажи" must appear exactly once.
        app.pull().idle(1000);
        app.waitForText("Панель руководителя");
        assertEquals(1, app.texts().stream().filter("Продажи"::equals).count());
    }

    @Test
    public void searchFindsReportsByTitle() {
        AppDriver app = reports();
        app.menu("action_search");
        app.search("Панель").idle(1000);

        app.waitForText("Панель результатов");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Панель руководителя"));
        assertFalse(texts.toString(), texts.contains("Продажи"));
        // Only the two titles containing "Панель" match, and the results counter must show that
        // number as text.
        assertEquals("2", ReportsSupport.text(app.view("fragment_people_list_search_results_quantity")));
    }

    @Test
    public void folderShowsTheReportsInside() {
        AppDriver app = reports();
        // Tapping a folder row replaces the top level with the folder's contents. That is why the
        // dashboard title must disappear.
        app.tap("Продажи");

        app.waitForText("KPI отдела продаж");
        List<String> texts = app.texts();
        assertTrue(texts.toString(), texts.contains("Рейтинг менеджеров"));
        assertFalse(texts.toString(), texts.contains("Панель руководителя"));
    }

    @Test
    public void downloadsOneReportAndThenAllForOffline() {
        AppDriver app = reports();
        View dashboard = row(app, "Панель руководителя");
        // A report not yet stored offline shows its download icon.
        assertEquals(View.VISIBLE, inRow(dashboard, "ivReportDownload", app).getVisibility());

        app.tap(inRow(dashboard, "ivReportDownload", app));
        // The row is looked up again on every poll because RecyclerView may rebind a title to
        // another item view. GONE on the icon marks the report as stored.
        app.waitFor("the dashboard downloaded", 15000,
                () -> inRow(row(app, "Панель руководителя"), "ivReportDownload", app).getVisibility() == View.GONE);
        // Downloading one report must leave the other rows' icons alone.
        assertEquals(View.VISIBLE, inRow(row(app, "Панель результатов"), "ivReportDownload", app).getVisibility());

        // the button is the list's last row, below the fold on a small screen
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) app.view("rv_reports_list");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        app.idle(300);
        // This tap starts the bulk download. The wait below requires the remaining reports' icons
        // to be hidden as well.
        app.tap("btnDownloadReports");
        app.waitFor("every report downloaded", 20000,
                () -> inRow(row(app, "Панель результатов"), "ivReportDownload", app).getVisibility() == View.GONE
                        && inRow(row(app, "Выручка"), "ivReportDownload", app).getVisibility() == View.GONE);
        // the flags are kept: the list opened again still has nothing to download
        app.tap("Продажи");
        // Going into a folder and back rebuilds the top level. The icons must then still be GONE,
        // so the downloaded state comes from storage, not from the old views.
        app.waitForText("KPI отдела продаж");
        app.back();
        app.waitForText("Панель результатов");
        assertEquals(View.GONE, inRow(row(app, "Панель руководителя"), "ivReportDownload", app).getVisibility());
        assertEquals(View.GONE, inRow(row(app, "Панель результатов"), "ivReportDownload", app).getVisibility());
    }

    @Test
    public void swipeMarksAReportReadAndUnreadOnTheServer() {
        AppDriver app = reports();
        // The starting flag is read from the server, so the test works whichever state the fixture
        // report is in.
        boolean before = onServer("r_panel").isRead();

        app.tap(inRow(row(app, "Панель результатов"), "read_container", app));
        // Each tap on read_container toggles the flag. The test passes only when the server's copy
        // changes, not just the row.
        app.waitFor("the server's flag", 10000, () -> onServer("r_panel").isRead() != before);

        app.tap(inRow(row(app, "Панель результатов"), "read_container", app));
        // The second toggle restores the server's original value for later tests.
        app.waitFor("the server's flag back", 10000, () -> onServer("r_panel").isRead() == before);
    }

    @Test
    public void linkedReportsOfADashboardOpenThemselves() {
        AppDriver app = reports();
        app.tap("Панель руководителя");
        // "ИТОГО" appears only once the dashboard body has loaded, so the menu is used after that.
        app.waitForText("ИТОГО");

        app.menu("action_linked");
        app.waitForText("Связанные отчёты");
        app.waitForText("KPI отдела продаж");
        assertTrue(app.texts().toString(), app.texts().contains("Выручка"));

        // A linked report must open its own body, which "Клиенты" shows.
        app.tap("KPI отдела продаж");
        app.waitForText("Клиенты");

        // a drawer item over the dashboard and its linked report opens its screen
        app.drawer("Отчёты");
        // Waiting for a top-level title proves the list screen replaced both stacked reports.
        app.waitForText("Панель результатов");
    }

    @Test
    public void reportInfoShowsAuthorChiefAndDescription() {
        AppDriver app = reports();
        app.tap("Панель руководителя");
        app.waitForText("ИТОГО");

        app.menu("action_info");
        // The description arrives first. Author and chief names appear later, so each gets its own
        // polled wait.
        app.waitForText("Ключевые показатели компании");
        // author and chief are loaded each on its own, after the description
        app.waitFor("the author", 15000, () -> ReportsSupport.text(app.view("tvAuthorName")).contains("Смирнова"));
        app.waitFor("the chief", 15000, () -> ReportsSupport.text(app.view("tvChiefName")).contains("Петров"));
    }
}
