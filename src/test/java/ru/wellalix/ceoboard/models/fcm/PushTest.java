/*
 * Drives push messages through the app as the system would. deliver builds the messaging service
 * with a MESSAGING_EVENT intent carrying a type, an id and a notification JSON, then returns the
 * newest notification the NotificationManager holds. tap opens that notification's saved intent
 * and waits for MainActivity. Each test signs in first, then checks one of these: the token
 * reaching the server, a tapped notification opening its text, or task, report and order pushes
 * opening their section on the named item. pushTokensOfDemo reads the local server's store by
 * reflection.
 */
package ru.wellalix.ceoboard.models.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MainActivity;

/** Push: the token registered with the corporate server, a message shown and opened in its section. */
@RunWith(LocalServerRunner.class)
public class PushTest {

    @Test
    public void theTokenIsRegisteredWithTheServerAndTheFcmTestScreenShowsItAndAMessage() throws Exception {
        AppDriver app = signedInCorporate();
        String token = FirebaseInstanceId.getInstance().getToken();
        // pushTokensOfDemo yields "null" while the server holds nothing for p1, so the wait keeps
        // polling until that text contains this token.
        app.waitFor("the token on the server", 15000, () -> pushTokensOfDemo().contains(token) ? true : null);

        app.open(new Intent(RuntimeEnvironment.getApplication(), FCMTestActivity.class));
        // The token field is polled for up to 15 s until it shows the same token the instance ID
        // returned.
        app.waitFor("the token on the screen", 15000,
                () -> token.equals(((EditText) app.view("token")).getText().toString()) ? true : null);
        // A push delivered while this screen is open has to bring its title onto the screen.
        app.push("notifications", "n1", "Проверка связи");
        app.waitForText("Проверка связи");
    }

    @Test
    public void aPushIsShownAndItsTapOpensTheNotification() {
        AppDriver app = signedInCorporate();
        // The shown notification's title comes from the title in the message's notification JSON.
        Notification shown = deliver("notifications", "n1", "Совещание в понедельник");
        assertEquals("Совещание в понедельник", shown.extras.getString(Notification.EXTRA_TITLE));

        tap(app, shown);
        app.waitForText("Итоги года, 10:00, переговорная 1.");
    }

    @Test
    public void tasksAndReportsPushesOpenTheirSectionWithTheItemPreselected() {
        AppDriver app = signedInCorporate();
        tap(app, deliver("tasks", "t1", "Новая задача"));
        // waitFor returns the lambda's first non-null value, here the fragment whose arguments
        // carry ARG_PRESELECTED_ID "t1"; null fragments and those without arguments are skipped.
        Fragment tasks = app.waitFor("the tasks with t1 preselected", 15000, () -> {
            for (Fragment f : ((MainActivity) app.current()).getSupportFragmentManager().getFragments()) {
                if (f != null && f.getArguments() != null && "t1".equals(f.getArguments().getString("ARG_PRESELECTED_ID"))) {
                    return f;
                }
            }
            return null;
        });
        assertEquals("TaskListFragment", tasks.getClass().getSimpleName());

        // A second push in the same session, of type reports with id r_kpi.
        tap(app, deliver("reports", "r_kpi", "Отчёт обновлён"));
        app.waitForText("млн ₽"); // the KPI report itself is open
        assertTrue(app.texts().contains("KPI отдела продаж"));
    }

    @Test
    public void anOrderPushOpensTheOrdersWithThatOrderOpen() {
        AppDriver app = signedInCorporate();
        tap(app, deliver("orders", "o1", "Новое поручение"));
        app.waitForText("№П-0001"); // the card of o1 itself
        assertTrue(app.texts().contains("Снизить дебиторскую задолженность"));
    }

    // ---- as the system does

    /** Delivers a data message to the app's messaging service; returns the notification it shows. */
    private static Notification deliver(String type, String id, String title) {
        // The id and type extras name the item and its section; the notification extra is JSON
        // holding the title and body that the shown notification uses.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(RuntimeEnvironment.getApplication(), CeoFirebaseMessagingService.class)
                .putExtra("from", "1234567890")
                .putExtra("id", id)
                .putExtra("type", type)
                .putExtra("notification", "{\"title\":\"" + title + "\",\"body\":\"Откройте, чтобы посмотреть\",\"icon\":1,\"sound\":\"default\"}");
        // One whole service lifecycle per message: create, a single start command with flags 0 and
        // start id 1, then destroy.
        Robolectric.buildService(CeoFirebaseMessagingService.class, intent).create().startCommand(0, 1).destroy();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        assertTrue("no notification shown", !all.isEmpty());
        // The last notification in the list is taken as the one this message just showed; an empty
        // list fails the assertion above.
        return all.get(all.size() - 1);
    }

    /** The user taps the notification: its intent starts the app's screen. */
    private static void tap(AppDriver app, Notification notification) {
        // A notification with no content intent can't be tapped, so the test stops here.
        assertNotNull(notification.contentIntent);
        // The shadow PendingIntent keeps the intent it wraps, and opening that intent does what
        // the system's send would.
        app.open(shadowOf(notification.contentIntent).getSavedIntent());
        app.waitForActivity(MainActivity.class);
        app.idle(1000);
    }

    /** Signs in to the local server as a corporate one (login demo), setting the pincode 1111. */
    static AppDriver signedInCorporate() {
        return AppDriver.signedInCorporate("demo", "demo");
    }

    /** The push tokens the local server (the runner's, reached through the loader that started it) holds for p1. */
    private static String pushTokensOfDemo() {
        try {
            // Goes through the LocalServerRunner held by the system class loader, the one that
            // started the server, then down its store to the pushTokens map by reflection.
            Class<?> runner = Class.forName("ru.wellalix.ceoboard.LocalServerRunner", true, ClassLoader.getSystemClassLoader());
            Field server = runner.getDeclaredField("SERVER");
            server.setAccessible(true);
            Object s = server.get(null);
            Field store = s.getClass().getDeclaredField("store");
            store.setAccessible(true);
            Object st = store.get(s);
            Field tokens = st.getClass().getDeclaredField("pushTokens");
            tokens.setAccessible(true);
            synchronized (s) {
                // String.valueOf turns a missing entry into "null", so the caller's contains check
                // just fails until the token arrives.
                return String.valueOf(((Map<?, ?>) tokens.get(st)).get("p1"));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
