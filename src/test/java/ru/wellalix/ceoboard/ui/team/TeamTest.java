/*
 * Drives the signed-in demo user through the Teams drawer screen in two scenarios run under
 * LocalServerRunner: answering two pending team invitations, then acting as admin on one team's
 * member list. Each step taps by visible text or view id, waits up to 15 seconds for the screen to
 * change, and checks the list of shown texts. The first test leaves the screen and opens it again
 * to see the answers as reloaded. The second closes the drawer itself before it taps a team.
 */
package ru.wellalix.ceoboard.ui.team;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;


import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;

/** Teams (drawer item): invitations, then a team's members, as its admin. */
@RunWith(LocalServerRunner.class)
public class TeamTest {

    @Test
    public void invitationsAreAcceptedAndDeclined() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        app.drawer("Команды");
        app.waitForText("Маркетинг");
        List<String> texts = app.texts();
        // indexOf gives -1 for a missing text, so the >= 0 check keeps an absent heading from
        // passing. The heading must also come before both invited team names.
        assertTrue(texts.toString(), texts.indexOf("Приглашения") >= 0 && texts.indexOf("Приглашения") < texts.indexOf("Финансы")
                && texts.indexOf("Приглашения") < texts.indexOf("Маркетинг"));

        app.tap("Маркетинг").tap("invite_reject_btn");
        // The condition gives true once the team's row is gone and null while it is still shown.
        app.waitFor("Маркетинг gone", 15000, () -> app.findText("Маркетинг") == null ? true : null);
        app.tap("Финансы").tap("invite_accept_btn");
        // Both parts must hold: the invitations heading is gone because no invitations remain, and
        // Финансы is still listed as a joined team.
        app.waitFor("Финансы among the teams", 15000,
                () -> app.findText("Приглашения") == null && app.findText("Финансы") != null ? true : null);
        assertFalse(app.texts().toString(), app.texts().contains("Маркетинг"));

        // as the server now has it
        app.drawer("Монитор").drawer("Команды");
        app.waitForText("Финансы");
        texts = app.texts();
        assertFalse(texts.toString(), texts.contains("Маркетинг") || texts.contains("Приглашения"));
    }

    @Test
    public void anAdminInvitesPromotesRemovesAndLeaves() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        app.drawer("Команды");
        closeTheDrawer(app);
        app.tap(app.waitForText("Команда продаж"));
        app.waitForText("Козлов Борис");
        assertTrue(app.texts().contains("Участники"));

        app.tap("fab_add").type("email_et", "anna@example.com").tap("send_invite");
        app.waitForText("Приглашение отправлено");

        // The admin button is found inside the row that swipeOpen returns, so it acts on Козлов
        // Борис and not on another member.
        app.tap(app.swipeOpen(app.findText("Козлов Борис")).findViewById(app.id("admin_container")));
        app.waitForText("Козлов Борис теперь администратор");
        app.tap(app.swipeOpen(app.findText("Козлов Борис")).findViewById(app.id("delete_container")));
        app.waitForText("Козлов Борис удалён(а) из команды");
        app.waitFor("Козлов Борис gone", 15000, () -> app.findText("Козлов Борис") == null ? true : null);

        app.tap("Выйти из команды");
        app.waitFor("back at the teams without Команда продаж", 15000,
                () -> app.findText("Участники") == null && app.findText("Команда продаж") == null ? true : null);
        // The title coming first in the shown texts confirms that the app is back on the teams
        // list.
        assertEquals("Команды", app.texts().get(0));
    }

    /** The drawer closes after its item is tapped, as MaterialDrawer does on a device (the driver leaves it open). */
    private static void closeTheDrawer(AppDriver app) {
        ((DrawerLayout) app.current().findViewById(app.id("material_drawer_layout"))).closeDrawer(Gravity.START, false);
        app.idle(500);
    }
}
