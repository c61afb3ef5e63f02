package ru.wellalix.ceoboard.ui.report_share_access;

import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;

/** Who a report is shared with: opened from a report's menu, people added and deleted on the server. */
@RunWith(LocalServerRunner.class)
public class ReportShareAccessTest {

    @Test
    public void addsAPersonToAReportsAccessAndDeletesHim() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        app.waitForText("KPI отдела продаж");
        app.tap("KPI отдела продаж");
        app.waitForText("Продажи, млн ₽");
        app.menu("action_sharing_access");
        app.waitForText("Нет данных");

        app.tap("fabAddAccess");
        app.waitForText("Предоставить доступ");
        app.menu("action_search");
        app.type("searchView", "Козлов");
        app.tap(app.waitForText("Козлов Борис Андреевич"));
        app.waitForText("Предоставить доступ");
        app.menu("action_accept");
        app.waitFor("the list screen", 5000, () -> app.findText("Предоставить доступ") == null);
        app.waitForText("Козлов Борис Андреевич");

        reopen(app);
        app.waitForText("Козлов Борис Андреевич");
        app.tap("Удалить");
        app.waitForText("Нет данных");

        reopen(app);
        app.waitForText("Нет данных");
        assertNull(app.findText("Козлов Борис Андреевич"));
    }

    /** Back to the report and its access list again, which is read from the server anew. */
    private static void reopen(AppDriver app) {
        app.back();
        app.waitFor("the report", 5000, () -> app.findText("Доступ к отчёту") == null);
        app.menu("action_sharing_access");
        app.waitForText("Доступ к отчёту");
        app.idle(1000);
    }
}
