package ru.wellalix.ceoboard.ui.notifications;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import android.support.v4.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowChoreographer;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.ui.tasks.TaskTestSupport;

/** Notifications from the drawer (jobs N1–N3) against the local server. */
@RunWith(LocalServerRunner.class)
public class NotificationsTest {

    /** Pulls the list down, as a user refreshes it. */
    static void pullToRefresh(AppDriver app) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(app.view("swipe_refresh"))).onRefresh();
        app.idle(500);
    }

    private static AppDriver notifications() {
        AppDriver app = AppDriver.signedInCorporate("demo", "demo");
        app.drawer("Уведомления");
        app.waitForText("Совещание в понедельник");
        return app;
    }

    private static void waitGone(AppDriver app, String text) {
        app.waitFor("\"" + text + "\" to go", 15000, () -> app.findText(text) == null ? true : null);
    }

    /** N1: the unread filter, a swipe that marks read, a group filter, deleting the read ones. */
    @Test
    public void listFiltersMarksReadAndDeletesRead() {
        AppDriver app = notifications();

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
    }

    /** N2: the card shows its author, group and base document; the author opens; delete removes it. */
    @Test
    public void cardShowsAuthorAndBaseDocumentAndDeletes() {
        AppDriver app = notifications();

        app.tap("Инвентаризация склада");
        app.waitForText("Снизить дебиторскую задолженность");
        assertNotNull(app.findText("Продажи"));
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
