/*
 * Checks offline sync end to end. After a corporate sign-in, a task and an order are handed to the
 * DataManager, and the test waits until they sit in the local database as unsynchronized and are
 * absent from the server. The alarm the app scheduled is then brought due, and the sync service it
 * names is started by hand. The test waits until the local server's store holds one of each title
 * and the local lists are empty. runDueJob plays the system's part in alarm delivery, while
 * onServer and count read the server's store directly.
 */
package ru.wellalix.ceoboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.enums.Importance;
import ru.wellalix.ceoboard.models.retrofit_service.body.CreateOrderParamsHolder;
import ru.wellalix.ceoboard.models.retrofit_service.body.TaskCreateBody;

/**
 * Background sync: the job the app schedules sends the task and order saved offline when the system runs it
 * (a notification made offline: NotificationsTest).
 */
@RunWith(LocalServerRunner.class)
public class SyncServiceTest {

    @Test
    public void theDueSyncJobSendsTheTaskAndOrderSavedOffline() throws Exception {
        AppDriver app = signedInCorporate();
        DataManager data = MyApp.getApp().getDataManager();

        // what the create screens save when the server can't be reached
        Map<String, Object> fields = new HashMap<>();
        fields.put("title", "Офлайн-задача");
        // Deadline in epoch seconds, 86400 s (one day) after now.
        fields.put("deadline", System.currentTimeMillis() / 1000 + 86400);
        TaskCreateBody task = new TaskCreateBody();
        task.setBusinessProcessTemplateId("tpl1");
        task.setData(fields);
        // subscribe() only starts the async save; nothing waits on it here, and the database is
        // polled below instead.
        data.createTaskAsync(task).subscribe();
        data.createOrderAsync(new CreateOrderParamsHolder().setTitle("Офлайн-поручение")
                .setDescription("Сделать").setDeadline(System.currentTimeMillis() / 1000 + 86400)
                .setImportance(Importance.NORMAL).setAssignees(new ArrayList<>()).setAuditors(new ArrayList<>())
                .setNotifications(new ArrayList<>())).subscribe();
        // waitFor keeps polling until the lambda returns non-null, so null means "not yet". It
        // passes once the unsynchronized tasks and orders add up to 2, and the next line checks
        // that neither is on the server yet.
        app.waitFor("the items saved offline", 15000, () -> data.getDatabase().getUnsyncronizedTasks().size()
                + data.getDatabase().getUnsyncronizedOrders().size() == 2 ? true : null);
        assertEquals("[0, 0]", onServer("Офлайн-задача", "Офлайн-поручение"));

        runDueJob(app);

        // Polls up to 20 s for exactly one task and one order with these titles; a double send
        // such as "[2, 1]" never matches and ends in a timeout.
        app.waitFor("the items on the server", 20000, () -> {
            String found = onServer("Офлайн-задача", "Офлайн-поручение");
            return found.equals("[1, 1]") ? true : null;
        });
        // The pause gives the app time to mark both items as sent in its database before the local
        // lists are checked for empty.
        app.idle(2000);
        assertEquals(0, data.getDatabase().getUnsyncronizedTasks().size());
        assertEquals(0, data.getDatabase().getUnsyncronizedOrders().size());
    }

    /** Lets the scheduled alarm come due and starts the service it names, as the system does. */
    private static void runDueJob(AppDriver app) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertNotNull("no job scheduled", alarm);
        // Moves the shadow clock up to the alarm's trigger time. An overdue alarm gives a negative
        // difference, which is clamped to 0 so the clock never moves back. Example: trigger at
        // 65000 ms with elapsed 5000 ms advances 60000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime())));
        shadowOf(alarms).fireAlarm(alarm);
        // Started intents are taken off the app's queue one by one, skipping those with no
        // component or for another class, until the sync service's own; an empty queue fails the
        // assertion inside the loop.
        Intent start;
        do { // the services the app started, the alarm's last
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the alarm started no service", start);
        } while (start.getComponent() == null || !start.getComponent().getClassName().equals(CEOBoardSyncService.class.getName()));
        assertEquals(CEOBoardSyncService.class.getName(), start.getComponent().getClassName());
        // The started intent only records the request, so the service is built, created and given
        // the intent with flags 0 and start id 1, as the system would.
        Robolectric.buildService(CEOBoardSyncService.class, start).create().startCommand(0, 1);
        app.idle(500);
    }

    /** How many of the server's tasks and orders have these titles. */
    private static String onServer(String task, String order) {
        // Example: one task and no order with these titles give "[1, 0]".
        return "[" + count("tasks", task) + ", " + count("orders", order) + "]";
    }

    private static long count(String collection, String title) {
        try {
            // Goes through the LocalServerRunner held by the system class loader, the class whose
            // static block started the server, then down its store to the named collection as
            // declared fields with setAccessible.
            Class<?> runner = Class.forName("ru.wellalix.ceoboard.LocalServerRunner", true, ClassLoader.getSystemClassLoader());
            Field server = runner.getDeclaredField("SERVER");
            server.setAccessible(true);
            Object s = server.get(null);
            Field store = s.getClass().getDeclaredField("store");
            store.setAccessible(true);
            Object st = store.get(s);
            Field coll = st.getClass().getDeclaredField(collection);
            coll.setAccessible(true);
            Object c = coll.get(st);
            Method all = c.getClass().getDeclaredMethod("all");
            all.setAccessible(true);
            // The list is fetched and counted while holding the server object's monitor.
            synchronized (s) {
                // An item counts when its text form contains "title":"<title>", e.g.
                // "title":"Офлайн-задача"; the closing quote is part of the match, so a longer
                // title that merely starts the same is not counted.
                return ((java.util.List<?>) all.invoke(c)).stream()
                        .filter(o -> String.valueOf(o).contains("\"title\":\"" + title + "\"")).count();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in to the local server as a corporate one (login demo), setting the pincode 1111. */
    private static AppDriver signedInCorporate() {
        return AppDriver.signedInCorporate("demo", "demo");
    }
}
