package ru.wellalix.ceoboard.ui.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static ru.wellalix.ceoboard.ui.tasks.TaskTestSupport.fill;
import static ru.wellalix.ceoboard.ui.tasks.TaskTestSupport.pickPeople;
import static ru.wellalix.ceoboard.ui.tasks.TaskTestSupport.serverTask;
import static ru.wellalix.ceoboard.ui.tasks.TaskTestSupport.taskList;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.tasks.Task;

/** The rules the task jobs rest on: required fields, and a task created while the server is unreachable. */
@RunWith(LocalServerRunner.class)
public class TaskRulesTest {

    /** A required field of an event left empty is refused on the spot: nothing is sent, the task stays open. */
    @Test
    public void requiredEventFieldLeftEmptyIsRefused() throws Exception {
        AppDriver app = taskList();
        int history = serverTask("t1").getAsJsonArray("history").size();
        app.tap("Подготовить отчет о продажах за квартал").idle(1500);
        app.tap("fab").idle(800);
        TaskTestSupport.tapTop(app, "Выполнить");
        app.idle(1500);
        app.menu("action_accept");
        app.idle(1500);
        assertNotNull(serverTask("t1"));
        assertEquals(history, serverTask("t1").getAsJsonArray("history").size());
    }

    /** A task form without its required assignee is refused with the field's message; the server gets nothing. */
    @Test
    public void requiredTaskFieldLeftEmptyIsRefused() throws Exception {
        AppDriver app = taskList();
        int before = TaskTestSupport.server("tasks").getAsJsonArray("tasks").size();
        app.tap("fab").idle(1000);
        app.waitForText("Согласование договора");
        TaskTestSupport.tapTop(app, "Задача");
        app.idle(1500);
        fill(app, "Что сделать", "Без исполнителя");
        app.menu("action_accept");
        app.idle(1500);
        assertNotNull(app.findText("Выберите сотрудника"));
        assertFalse(TaskTestSupport.server("tasks").toString().contains("Без исполнителя"));
        assertEquals(before, TaskTestSupport.server("tasks").getAsJsonArray("tasks").size());
    }

    /** With the server unreachable, the user keeps the new task: it is saved in the app, not sent, and listed under "Исходящие". */
    @Test
    public void taskCreatedOfflineIsKept() throws Exception {
        AppDriver app = taskList();
        app.tap("fab").idle(1000);
        app.waitForText("Согласование договора");
        TaskTestSupport.tapTop(app, "Задача");
        app.idle(1500);
        fill(app, "Что сделать", "Заказать канцелярию");
        TaskTestSupport.pickDeadlineTomorrow(app);
        TaskTestSupport.tapIn(app, "Исполнитель*", "Выбрать сотрудника");
        pickPeople(app, "Волкова Мария Олеговна");
        // Nothing listens there any more.
        MyApp.getApp().getCurrentUser().setAddress("http://127.0.0.1:9/");
        app.menu("action_accept");
        app.waitForText("Сохранить задачу?");
        app.tap("Выйти").idle(2000);
        // Kept for the sync job (CEOBoardSyncService) among the app's unsynchronized tasks; the server has none of it.
        java.lang.reflect.Field db = DataManager.class.getDeclaredField("databaseManager");
        db.setAccessible(true);
        List<Task> unsent = ((DatabaseManager) db.get(MyApp.getApp().getDataManager())).getUnsyncronizedTasks();
        assertTrue(unsent.stream().anyMatch(t -> "Заказать канцелярию".equals(t.getTitle())));
        assertFalse(TaskTestSupport.server("tasks").toString().contains("Заказать канцелярию"));
        app.tap("llTitle").idle(500);
        TaskTestSupport.tapTop(app, "Исходящие");
        app.waitForText("Заказать канцелярию");
    }
}
