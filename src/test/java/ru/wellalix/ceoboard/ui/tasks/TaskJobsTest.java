package ru.wellalix.ceoboard.ui.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static ru.wellalix.ceoboard.ui.tasks.TaskTestSupport.fill;
import static ru.wellalix.ceoboard.ui.tasks.TaskTestSupport.pickPeople;
import static ru.wellalix.ceoboard.ui.tasks.TaskTestSupport.serverTask;
import static ru.wellalix.ceoboard.ui.tasks.TaskTestSupport.taskList;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;

/**
 * The task jobs from the drawer's "Задачи", against the local server. The seed has three open tasks of the demo
 * user: t1 "Подготовить отчет…" (important, unread, with a note, history, attachment and events) and t2
 * "Согласовать договор поставки", t3 "Проверить остатки на складе" (unread, low importance). Tests that change a task each use their own one or a step that keeps it open.
 */
@RunWith(LocalServerRunner.class)
public class TaskJobsTest {

    private static final String T1 = "Подготовить отчет о продажах за квартал";
    private static final String T2 = "Согласовать договор поставки";
    private static final String T3 = "Проверить остатки на складе";

    /** T1: the group filter narrows the list, search finds by text, swiping a row marks the task read. */
    @Test
    public void listFiltersByGroupSearchesAndMarksRead() throws Exception {
        AppDriver app = taskList();
        app.waitForText(T3);

        app.tap("llTitle").idle(500);
        app.tap("Важные").idle(1000);
        assertNotNull(app.findText(T1));
        assertNull(app.findText(T3));
        app.tap("llTitle").idle(500);
        app.tap("Все задачи").idle(1000);
        app.waitForText(T3);

        app.menu("action_search");
        app.search("склад").idle(1500);
        assertNotNull(app.findText(T3));
        assertNull(app.findText(T1));
        app.back().idle(500);

        assertFalse(serverTask("t3").get("is_read").getAsBoolean());
        app.tap(TaskTestSupport.rowPart(app, T3, "read_container"));
        app.idle(1500);
        assertTrue(serverTask("t3").get("is_read").getAsBoolean());
    }

    /** T1: a search that matches nothing says 0 found (the count was left as it was: blank). */
    @Test
    public void searchMatchingNothingCountsNone() {
        AppDriver app = taskList();
        app.menu("action_search");
        app.search("нет такой задачи").idle(1500);
        assertEquals("0", ((TextView) app.view("fragment_people_list_search_results_quantity")).getText().toString());
    }

    /** T2–T4: the card shows the task, its description (author, auditor, base document: opened; attachment: downloaded, then handed to a viewer) and history tabs. */
    @Test
    public void cardShowsDescriptionAndHistory() {
        AppDriver app = taskList();
        app.tap(T1).idle(1500);
        app.waitForText("№1");
        assertNotNull(app.findText("Свести данные по регионам"));
        assertNotNull(app.findText("KPI отдела продаж"));
        assertEquals("Козлов Борис Андреевич", ((TextView) app.view("auditorName")).getText().toString());
        // The first tap downloads the attachment, the next hands it to a viewer (not through app.tap: its idle drops other apps' starts).
        View plan = app.waitForText("plan.txt");
        while (!plan.hasOnClickListeners()) plan = (View) plan.getParent();
        View card = plan;
        app.tap(card);
        app.waitFor("the download", 10000, () -> card.findViewById(app.id("attachmentLoadState")).getVisibility() == View.GONE
                && card.findViewById(app.id("attachmentProgressState")).getVisibility() == View.GONE);
        card.performClick();
        android.content.Intent view = org.robolectric.Shadows.shadowOf(app.current()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        app.tap("История").idle(1000);
        assertNotNull(app.findText("Задача создана"));
        app.tap("Описание").tap("open_document");
        app.waitForText("Клиенты");
    }

    /** T5: a note is read; one added on the card goes to the server, is edited there and in the list, then deleted. */
    @Test
    public void readsAddsEditsAndDeletesANote() throws Exception {
        AppDriver app = taskList();
        app.tap(T1).idle(1500);
        app.tap("Заметки").idle(1000);
        app.tap(app.waitForText("Данные по Северо-Западу")).idle(1000);
        assertEquals("Данные по Северо-Западу будут в пятницу.", ((TextView) app.view("noteText")).getText().toString());
        assertEquals("Борис Козлов", ((TextView) app.view("noteAuthorName")).getText().toString());
        app.back().idle(1000);
        app.tap("Действия").idle(1000);
        fill(app, "Заголовок", "Позвонить в офис");
        fill(app, "Результат", "Договорились на понедельник");
        app.menu("action_accept");
        app.idle(2000);
        app.waitForText("Договорились на понедельник");
        assertNotNull("a colleague's note stays", app.findText("Данные по Северо-Западу"));
        assertTrue(serverTask("t1").toString().contains("Договорились на понедельник"));

        app.tap(TaskTestSupport.rowPart(app, "Договорились на понедельник", "editClickable")).idle(1500);
        fill(app, "Результат", "Перенесли на вторник");
        app.menu("action_accept");
        app.waitForText("Перенесли на вторник");
        assertNull(app.findText("Договорились на понедельник"));
        assertTrue(serverTask("t1").toString().contains("Перенесли на вторник"));

        app.tap(TaskTestSupport.rowPart(app, "Перенесли на вторник", "deleteClickable")).idle(2000);
        assertNull(app.findText("Перенесли на вторник"));
        assertFalse(serverTask("t1").toString().contains("Позвонить в офис"));
        assertTrue(serverTask("t1").toString().contains("Данные по Северо-Западу"));
    }

    /** T7: completing an event (the comment, which keeps the task open) is sent and shows in the history. */
    @Test
    public void completesAnEvent() throws Exception {
        AppDriver app = taskList();
        app.tap(T1).idle(1500);
        app.tap("fab").idle(800);
        app.tap("Комментарий").idle(1500);
        fill(app, "Комментарий", "Работа идёт по плану");
        app.menu("action_accept");
        app.idle(2500);
        assertTrue(serverTask("t1").toString().contains("Работа идёт по плану"));
    }

    /** T9: a deadline change request with a reason from the dictionary reaches the server. */
    @Test
    public void requestsADeadlineChange() throws Exception {
        AppDriver app = taskList();
        app.tap(T1).idle(1500);
        app.menu("postpone");
        TaskTestSupport.tapHint(app, "Причина переноса срока");
        app.waitForText("Изменились условия");
        TaskTestSupport.tapTop(app, "Изменились условия");
        fill(app, "Комментарий", "Ждём данные");
        app.menu("action_accept");
        app.idle(2000);
        assertTrue(serverTask("t1").get("requested_deadline_change").getAsBoolean());
    }

    /** T10: delegating to a colleague is sent and the task's history tells to whom. */
    @Test
    public void delegatesATask() throws Exception {
        AppDriver app = taskList();
        app.tap(T1).idle(1500);
        app.menu("delegate");
        TaskTestSupport.tapTop(app, "Выбрать сотрудника");
        pickPeople(app, "Смирнова Анна Викторовна");
        app.menu("action_accept");
        app.idle(2000);
        assertTrue(serverTask("t1").toString().contains("Делегирована: Смирнова Анна Викторовна"));
        app.tap(T1).idle(1500);
        app.tap("История").idle(1000);
        app.waitForText("Делегирована: Смирнова Анна Викторовна");
    }

    /** T11: forwarding t2 to a colleague sends it away: it leaves the server's and the app's list. */
    @Test
    public void forwardsATask() throws Exception {
        AppDriver app = taskList();
        app.tap(T2).idle(1500);
        app.menu("redirect");
        TaskTestSupport.tapTop(app, "Выбрать сотрудника");
        pickPeople(app, "Козлов Борис Андреевич");
        app.menu("action_accept");
        app.idle(2500);
        assertNull(serverTask("t2"));
        assertNull(app.findText(T2));
        assertNotNull(app.findText(T1));
    }

    /** T8: sharing adds a colleague's access; the server holds it. */
    @Test
    public void sharesATask() throws Exception {
        AppDriver app = taskList();
        app.tap(T1).idle(1500);
        app.menu("share");
        app.waitForText("Добавить сотрудника");
        TaskTestSupport.tapTop(app, "Добавить сотрудника");
        pickPeople(app, "Волкова Мария Олеговна");
        app.waitForText("Волкова Мария Олеговна");
        app.menu("action_accept");
        app.idle(2000);
        assertTrue(serverTask("t1").get("access").toString().contains("p4"));
    }

    /** T8, orders side: the order card's share adds a colleague's access; the server and the share screen hold it. */
    @Test
    public void sharesAnOrder() throws Exception {
        AppDriver app = AppDriver.signedInCorporate("demo", "demo").drawer("Поручения");
        app.tap(app.waitForText("Снизить дебиторскую задолженность")).idle(2000);
        app.menu("share");
        app.waitForText("Смирнова Анна Викторовна");
        TaskTestSupport.tapTop(app, "Добавить сотрудника");
        pickPeople(app, "Волкова Мария Олеговна");
        app.waitForText("Волкова Мария Олеговна");
        app.menu("action_accept");
        app.idle(2000);
        com.google.gson.JsonObject o1 = TaskTestSupport.server("orders").getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("o1", o1.get("id").getAsString());
        assertTrue(o1.get("access").toString().contains("p4"));
        app.tap(app.waitForText("Снизить дебиторскую задолженность")).idle(2000);
        app.menu("share");
        app.waitForText("Волкова Мария Олеговна");
        assertNotNull(app.findText("Смирнова Анна Викторовна"));
    }

    /** T6 and T12: a task from a template (title, deadline by the date dialog, assignee by the picker) is sent and listed. */
    @Test
    public void createsATaskFromATemplate() throws Exception {
        AppDriver app = taskList();
        app.tap("fab").idle(1000);
        app.waitForText("Согласование договора");
        TaskTestSupport.tapTop(app, "Задача");
        app.idle(1500);
        fill(app, "Что сделать", "Обновить прайс-лист");
        fill(app, "Описание", "До конца недели");
        TaskTestSupport.pickDeadlineTomorrow(app);
        TaskTestSupport.tapIn(app, "Исполнитель*", "Выбрать сотрудника");
        pickPeople(app, "Новиков Олег Петрович");
        app.menu("action_accept");
        app.idle(3000);
        app.waitForText("Обновить прайс-лист");
        assertTrue(TaskTestSupport.server("tasks").toString().contains("Обновить прайс-лист"));
    }

    /** T12: the number, switch, read-only text and dictionary pickers (one, several) of a template reach the server. */
    @Test
    public void createsATaskWithEachFieldType() throws Exception {
        AppDriver app = taskList();
        app.tap("fab").idle(1000);
        app.waitForText("Заявка на оплату");
        TaskTestSupport.tapTop(app, "Заявка на оплату");
        app.idle(1500);
        fill(app, "Что сделать", "Оплатить аренду");
        fill(app, "Сумма", "1500.5");
        app.tap("booleanSwitch");
        assertNotNull(app.findText("Оплата по счёту"));
        TaskTestSupport.tapHint(app, "Подразделение");
        app.waitForText("Головной офис");
        TaskTestSupport.tapTop(app, "Головной офис");
        TaskTestSupport.tapIn(app, "Группы", "Добавить");
        app.waitForText("Руководство");
        TaskTestSupport.tapTop(app, "Руководство");
        TaskTestSupport.tapTop(app, "Отдел продаж");
        app.menu("action_accept");
        app.menu("action_accept");
        app.idle(3000);
        app.waitForText("Оплатить аренду");
        JsonObject data = null;
        for (com.google.gson.JsonElement t : TaskTestSupport.server("tasks").getAsJsonArray("tasks")) {
            if (t.toString().contains("Оплатить аренду")) data = t.getAsJsonObject().getAsJsonObject("data");
        }
        assertEquals(1500.5, data.get("amount").getAsDouble(), 0);
        assertTrue(data.get("urgent").getAsBoolean());
        assertEquals("Оплата по счёту", data.get("terms").getAsString());
        assertEquals("d1", data.get("division").getAsString());
        assertEquals("[\"g1\",\"g2\"]", data.get("groups").toString());
    }
}
