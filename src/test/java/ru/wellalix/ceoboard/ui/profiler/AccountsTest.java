/*
 * Exercises the accounts screen through AppDriver against the local server: adding a second
 * account from the drawer, switching with action_connect, removing one by swipe, and signing out
 * of every account. Each step is checked in MyApp's user repository and current user as well as on
 * screen. row waits up to five seconds for a login's text to appear.
 */
package ru.wellalix.ceoboard.ui.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.ui.authorization.AuthorizationActivity;

/** A second account: add it, switch between the two, remove one; sign out of all. */
@RunWith(LocalServerRunner.class)
public class AccountsTest {

    @Test
    public void addsSwitchesAndRemovesAnAccount() {
        AppDriver app = AppDriver.signedIn("demo@example.com", "demo");
        // the cloud sign-in gives a name and no middle name
        assertEquals("Петров Иван Сергеевич",
                ((TextView) app.current().findViewById(app.id("shell_drawer_header_name"))).getText().toString());

        app.drawer("Аккаунты");
        app.tap("fab");
        app.waitForActivity(AuthorizationActivity.class);
        assertNotNull(app.findText("Новый аккаунт"));
        // The form for an extra account has no forget_demo view.
        assertNull(app.find("forget_demo"));
        // A cloud account exists already: the second one goes to a corporate server.
        assertTrue(((Switch) app.view("switch_corp")).isChecked());
        app.type("address_server", LocalServerRunner.serverUrl()).signInOnForm("anna@example.com", "anna");
        assertEquals("anna@example.com", MyApp.getApp().getCurrentUser().getLogin());
        // The repository now keeps both accounts.
        assertEquals(2, MyApp.getApp().getUserRepository().getUsers().size());

        // Switch back to the cloud account.
        app.drawer("Аккаунты");
        // A row is picked first, then action_connect makes that account current.
        app.tap(row(app, "demo@example.com"));
        app.menu("action_connect");
        app.idle(1000);
        assertEquals("p1", MyApp.getApp().getCurrentUser().getId());
        // drawer() with no argument returns the drawer's texts, the first of which begins with the
        // current account's name.
        assertTrue("the switched-to account's drawer opens", app.drawer().get(0).startsWith("Петров Иван Сергеевич"));

        // Remove the corporate one.
        app.drawer("Аккаунты");
        View anna = row(app, "anna@example.com");
        // swipeOpen reveals the delete container under the row, which is only tappable once
        // revealed.
        SwipeRevealLayout swipe = app.swipeOpen(anna);
        app.tap(swipe.findViewById(app.id("delete_container")));
        app.idle(1000);
        assertEquals(1, MyApp.getApp().getUserRepository().getUsers().size());
        assertNull(app.findText("anna@example.com"));
    }

    /** A cloud account added to a corporate one becomes current; picking the first switches back; "Выход" ends both. */
    @Test
    public void addsACloudAccountToACorporateOneAndSignsOutOfBoth() {
        AppDriver app = AppDriver.signedInCorporate("demo", "demo");
        app.drawer("Аккаунты");
        app.tap("fab");
        app.waitForActivity(AuthorizationActivity.class);
        // This sign-in touches neither switch_corp nor the address, and adds the cloud account.
        app.signInOnForm("anna@example.com", "anna");

        app.drawer("Аккаунты");
        // The corporate account's row shows its login.
        app.tap(row(app, "demo"));
        app.menu("action_connect");
        app.idle(1000);
        assertEquals("p1", MyApp.getApp().getCurrentUser().getId());

        app.drawer("Выход");
        app.tap("ОК");
        app.waitForActivity(AuthorizationActivity.class);
        app.idle(500);
        // Signing out empties the repository and clears the current user, not only the shown
        // account.
        assertTrue(MyApp.getApp().getUserRepository().getUsers().isEmpty());
        assertNull(MyApp.getApp().getCurrentUser());
        assertFalse(app.current() instanceof MainActivity);
    }

    private static View row(AppDriver app, String login) {
        return app.waitFor(login, 5000, () -> app.findText(login));
    }
}
