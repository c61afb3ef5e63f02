package ru.wellalix.ceoboard.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.ui.tasks.TaskTestSupport;

/** Notifications from the drawer (jobs N1–N3) against the local server. */
@RunWith(LocalServerRunner.class)
public class NotificationsTest {

    private static AppDriver notifications() {
        AppDriver app = AppDriver.signedInCorporate("demo", "demo");
        app.drawer("Уведомления");
        app.waitForText("Совещание в понедельник");
        return app;
    }

    /** The first view inside view (or view itself) that matches. */
    private static View inside(View view, Predicate<View> match) {
        if (match.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = inside(((ViewGroup) view).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    private static void waitGone(AppDriver app, String text) {
        app.waitFor("\"" + text + "\" to go", 15000, () -> app.findText(text) == null ? true : null);
    }

    /** N1: search, the unread filter, a swipe that marks read, a group filter, deleting the read ones, then all. */
    @Test
    public void listSearchesFiltersMarksReadAndDeletes() throws Exception {
        AppDriver app = notifications();

        app.menu("action_search");
        app.search("склад");
        app.waitForText("Инвентаризация склада");
        assertNull(app.findText("Совещание в понедельник"));
        app.back();
        app.waitForText("Совещание в понедельник");

        app.tap("Все").tap("Непрочитанные");
        app.waitForText("Совещание в понедельник");
        assertNull(app.findText("Обновлен прайс-лист"));

        app.tap("read_container");
        waitGone(app, "Совещание в понедельник");

        app.tap("Непрочитанные").tap("Продажи");
        app.waitForText("Обновлен прайс-лист");
        assertNull(app.findText("Совещание в понедельник"));

        app.tap("Продажи").tap("Все уведомления");
        app.waitForText("Совещание в понедельник");
        app.menu("delete_old");
        app.tap("Удалить");
        waitGone(app, "Обновлен прайс-лист");
        waitGone(app, "Совещание в понедельник");
        app.menu("delete_all");
        app.tap("Удалить");
        waitGone(app, "Инвентаризация склада");
        assertEquals(0, TaskTestSupport.server("notifications").getAsJsonArray("notifications").size());
    }

    /** N1: a group's filter keeps that group alone, not a group whose id holds its id. */
    @Test
    public void groupFilterKeepsThatGroupAlone() throws Exception {
        TaskTestSupport.server("notification", "{\"title\": \"Склад закрыт\", \"group_id\": \"ng12\"}");
        AppDriver app = notifications();
        app.waitForText("Склад закрыт");
        app.tap("Все").tap("Общие");
        waitGone(app, "Склад закрыт");
        assertNotNull(app.findText("Совещание в понедельник"));
    }

    /**
     * N1: "delete all" on a search of the outgoing ones (nothing is sent for those) ends the loading at once, not
     * after the progress bar's slow stage of 20–36 s on the app's clock (which its animations run by, here ahead
     * of the wall clock).
     */
    @Test
    public void deleteAllOnAnOutboxSearchEndsTheLoading() {
        AppDriver app = notifications();
        app.tap("Все").tap("Исходящие");
        app.menu("action_search");
        app.search("склад");
        app.menu("delete_all");
        long start = SystemClock.uptimeMillis();
        app.tap("Удалить");
        app.waitFor("the progress bar to go", 15000, () -> app.find("progress_bar_activity") == null ? true : null);
        long shown = SystemClock.uptimeMillis() - start;
        assertTrue("the progress bar showed for " + shown + " ms", shown < 5000);
    }

    /** N2: turning the device while the card asks "delete?" leaves no dialog of the screen that is gone. */
    @Test
    public void deleteQuestionDoesNotOutliveTheTurnedScreen() {
        AppDriver app = notifications();
        app.tap("Инвентаризация склада");
        app.waitForText("Снизить дебиторскую задолженность");
        app.menu("action_remove");
        app.waitForText("Удалить");
        app.rotate();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog.getContext();
        while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertTrue(!dialog.isShowing() || owner == app.current());
    }

    /** N2: the card shows its author, group, base document and attachment; the author opens; delete removes it. */
    @Test
    public void cardShowsAuthorBaseDocumentAndAttachmentAndDeletes() throws Exception {
        AppDriver app = notifications();

        app.tap("Инвентаризация склада");
        app.waitForText("Снизить дебиторскую задолженность");
        assertNotNull(app.findText("Продажи"));
        app.waitForText("stock.txt"); // its download and opening: the shared list, run in the task card test
        app.tap("Борис Козлов");
        app.waitForText("Руководитель отдела продаж");
        app.back();

        app.menu("action_remove");
        app.tap("Удалить");
        app.waitFor("the list", 15000, () -> app.find("fab"));
        waitGone(app, "Инвентаризация склада");
    }

    /** N3: a new notification is sent and shows in the list. */
    @Test
    public void createdNotificationShowsInTheList() {
        AppDriver app = notifications();

        app.tap("fab");
        app.waitFor("the new notification form", 15000, () -> app.find("theme"));
        app.type("theme", "Проверка связи").type("description_text", "Текст уведомления");
        app.menu("action_accept");

        app.waitFor("the list", 15000, () -> app.find("fab"));
        app.waitForText("Проверка связи");
    }

    /** N3: to the notification group "Продажи" (its division and people group come with it) and one more division. */
    @Test
    public void notificationToAGroupAndADivisionIsSent() throws Exception {
        AppDriver app = notifications();
        app.tap("fab");
        app.waitFor("the new notification form", 15000, () -> app.find("theme"));
        app.tap("notification_groups");
        app.waitForText("Продажи");
        app.tap("Продажи"); // one group: picked at once
        waitGone(app, "Головной офис"); // the picker closed, the division of "Общие" gone with it
        app.tap(inside(app.view("division_chips"), v -> v instanceof TextView && "Добавить".equals(((TextView) v).getText().toString())));
        app.waitForText("Головной офис");
        app.tap("Головной офис");
        app.menu("action_accept"); // the picker's, over the form
        waitGone(app, "Москва, ул. Примерная, 1");
        app.type("theme", "Отделам").type("description_text", "Собрание в пятницу");
        app.menu("action_accept");

        app.waitFor("the list", 15000, () -> app.find("fab"));
        app.waitForText("Отделам");
        JsonObject sent = null;
        for (JsonElement n : TaskTestSupport.server("notifications").getAsJsonArray("notifications")) {
            if ("Отделам".equals(n.getAsJsonObject().get("title").getAsString())) sent = n.getAsJsonObject();
        }
        assertEquals("ng2", sent.get("group_id").getAsString());
        assertEquals(new HashSet<>(Arrays.asList("\"d1\"", "\"d2\"")), set(sent.getAsJsonArray("divisions")));
        assertEquals("[\"g2\"]", sent.get("groups").toString());
        assertEquals(new HashSet<>(Arrays.asList("\"p3\"", "\"p4\"", "\"p5\"")), set(sent.getAsJsonArray("people")));
    }

    private static Set<String> set(JsonArray array) {
        Set<String> out = new HashSet<>();
        array.forEach(e -> out.add(e.toString()));
        return out;
    }

    /** N3: without a theme the new notification is refused with a message; nothing is sent. */
    @Test
    public void notificationWithoutThemeIsRefused() throws Exception {
        AppDriver app = notifications();
        app.tap("fab");
        app.waitFor("the new notification form", 15000, () -> app.find("theme"));
        app.type("description_text", "Без темы");
        ShadowChoreographer.setPaused(true); // the message's frames loop without end otherwise
        app.menu("action_accept");
        app.waitForText("Заполните все поля");
        assertNotNull(app.find("theme"));
        assertFalse(serverHas("Без темы"));
    }

    /** N3 → N1: made while the server is unreachable, it waits among the outgoing ones; the sync job sends it. */
    @Test
    public void notificationMadeOfflineWaitsInTheOutboxUntilTheSyncJobSendsIt() throws Exception {
        AppDriver app = notifications();
        app.tap("fab");
        app.waitFor("the new notification form", 15000, () -> app.find("theme"));
        app.type("theme", "Без связи").type("description_text", "Отправить позже");
        User user = MyApp.getApp().getCurrentUser();
        String address = user.getAddress();
        user.setAddress("http://127.0.0.1:9/"); // nothing listens there
        ShadowChoreographer.setPaused(true);
        app.menu("action_accept");
        app.waitForText("Сохранить уведомление?");
        app.tap("Выйти");
        app.waitFor("the list", 15000, () -> app.find("fab"));
        user.setAddress(address);
        ShadowChoreographer.setPaused(false);

        app.tap("Все").tap("Исходящие");
        app.waitForText("Без связи");
        assertFalse(TaskTestSupport.server("notifications").toString().contains("Без связи"));

        app.runDueJobs();
        app.waitFor("the notification on the server", 15000,
                () -> serverHas("Без связи") ? true : null);
    }

    private static boolean serverHas(String title) {
        try {
            return TaskTestSupport.server("notifications").toString().contains(title);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
