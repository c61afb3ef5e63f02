/*
 * Drives the app's order screens under Robolectric against the local server that LocalServerRunner
 * provides. Each test signs into a corporate account through ordersOf, taps and types through
 * AppDriver, and then checks what the server or the local database holds. serverOrder reads the
 * server back over the same API the app uses, and setAddress moves the signed-in user to another
 * address to cut the connection. The view helpers walk only shown views from the current window's
 * decor view, and last and lastText keep the final match in depth-first order.
 */
package ru.wellalix.ceoboard.ui.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import io.reactivex.plugins.RxJavaPlugins;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.data.DataManager;
import ru.wellalix.ceoboard.models.entity.DocumentBase;
import ru.wellalix.ceoboard.models.entity.User;
import ru.wellalix.ceoboard.models.entity.enums.OrderStatus;
import ru.wellalix.ceoboard.models.entity.orders.Order;
import ru.wellalix.ceoboard.models.entity.orders.people.CustomCheckpoint;
import ru.wellalix.ceoboard.models.entity.orders.people.OrderAssignee;
import ru.wellalix.ceoboard.models.retrofit_service.Querys;
import ru.wellalix.ceoboard.models.retrofit_service.body.CreateOrderParamsHolder;
import ru.wellalix.ceoboard.ui.abstracts.BaseActivity;
import ru.wellalix.ceoboard.ui.orders.info.OrderInfoMainFragment;
import ru.wellalix.ceoboard.ui.orders.people_info.OrderPeopleInfoFragment;

/** The order jobs from the drawer item "Поручения" of a corporate account, against the local server. */
@RunWith(LocalServerRunner.class)
public class OrdersTest {

    /**
     * A seeded order that neither contains the searched word nor is outgoing, so its absence shows
     * that a search or a group filter worked; the card test opens and closes it.
     */
    private static final String SEEDED = "Снизить дебиторскую задолженность";

    @Test
    public void listShowsOrdersByGroupOpensOneAndOffersANewOne() {
        AppDriver app = ordersOf("demo@example.com", "demo");
        // Opens the group chooser; lastText takes the last shown view with that exact text, so a
        // copy drawn earlier in the window is passed over.
        app.tap("llTitle").idle(500);
        app.tap(lastText(app, "В работе")).idle(1000);
        app.menu("action_search");
        app.search("прайс").idle(1500);
        // The search narrows the list, so the seeded order, whose title lacks the word, must be
        // gone.
        assertFalse(app.texts().contains(SEEDED));
        app.tap("Обновить прайс-лист").idle(2000);
        app.waitForText("№П-0002");
        assertNull("an order without a base document shows none", app.findText("Документ-основание"));
        app.back().idle(1000);
        // The list's fab opens the new-order form, which the priority spinner identifies.
        app.tap(last(app, "fab")).idle(1000);
        assertTrue(app.find("priority_spinner") != null);
    }

    /**
     * An order whose base document is a report opens it from the card, the reports list not opened before;
     * a drawer item picked over it opens its screen, the card's pages delivering nothing to their removed views.
     */
    @Test
    public void cardOpensAReportBaseDocument() {
        AppDriver app = ordersOf("demo@example.com", "demo");
        // The report order is created straight on the server, so the list must be pulled before it
        // shows, and the card must load the report by itself because the reports list was never
        // opened.
        DocumentBase report = new DocumentBase("r_rating", DocumentBase.DocumentType.REPORT.getType());
        report.setTitle("Выручка по менеджерам");
        User user = MyApp.getApp().getCurrentUser();
        Querys.createApi(user.getPassword(), user.getAddress()).createOrder(new CreateOrderParamsHolder()
                .setTitle("Разобрать рейтинг").setDocumentBase(report)).blockingGet();
        app.pull();
        app.tap(app.waitForText("Разобрать рейтинг")).idle(2000);
        app.tap("open_document");
        app.waitForText("Волкова М.");
        // Errors RxJava cannot deliver, for example a request finishing after its view is gone,
        // are collected here instead of reaching the default handler.
        List<Throwable> undelivered = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            app.drawer("Уведомления").waitForText("Совещание в понедельник");
            app.idle(1000);
        } finally {
            // The error handler is global; resetting it in finally keeps later tests on the
            // default handler even when the wait fails.
            RxJavaPlugins.setErrorHandler(null);
        }
        // Comparing the list's string form puts every collected error into the failure message.
        assertEquals("[]", undelivered.toString());
    }

    @Test
    public void createsAnOrderWithAControlPoint() {
        AppDriver app = ordersOf("demo@example.com", "demo");
        app.tap(last(app, "fab"));
        app.type("theme", "Подготовить отчёт по складу");
        // The assignee chips open a people picker; action_accept confirms the picked person.
        app.tap(last(app, "assignees_chips")).idle(1000);
        app.tap("Козлов Борис Андреевич");
        app.menu("action_accept");
        app.idle(1000);
        // control_clickable opens the control section, where periodClickable sets how the order
        // repeats.
        app.tap(last(app, "control_clickable"));
        app.tap(last(app, "periodClickable")).idle(500);
        // The wanted option lies far down the dialog's list, so the list is scrolled to position 7
        // before the option exists as a view to tap.
        pickInDialog(app, 7, "Не повторять");
        app.tap("ОК").idle(500);
        // Three control points are edited on this screen: two are created, the first is renamed,
        // and the second is deleted, leaving exactly one.
        app.tap(last(app, "add_control_points_clickable")).idle(1000);
        app.tap(last(app, "fab")).idle(1000);
        typeLast(app, "theme", "Промежуточная сверка");
        app.menu("action_accept");
        app.idle(1000);
        app.tap(last(app, "fab")).idle(1000);
        typeLast(app, "theme", "Лишняя точка");
        app.menu("action_accept");
        app.idle(1000);
        // Tapping an existing point reopens it for editing, so the new text must replace its
        // header rather than add a point.
        app.tap("Промежуточная сверка").idle(1000);
        typeLast(app, "theme", "Первая сверка");
        app.menu("action_accept");
        app.idle(1000);
        // rowPart finds the delete control inside the surplus point's own row, so only the renamed
        // point reaches the server.
        app.tap(rowPart(app, "Лишняя точка", "deleteClickable")).idle(1000);
        // Back returns to the order form, whose accept sends the order with its points.
        app.back().idle(1000);
        app.menu("action_accept");
        app.idle(3000);

        // p3 is the id the test expects for the assignee picked above; the one remaining point
        // must carry the edited header.
        Order sent = serverOrder("Подготовить отчёт по складу");
        assertEquals("p3", sent.getAssignees().get(0).getPersonId());
        List<CustomCheckpoint> points = sent.getAssignees().get(0).getCustomCheckpoints();
        assertEquals(1, points.size());
        assertEquals("Первая сверка", points.get(0).getHeader());
        app.waitForText("Подготовить отчёт по складу");
    }

    @Test
    public void createsAWeeklyOrderWithAnAuditorNotificationChannelsAndAFile() {
        AppDriver app = ordersOf("demo@example.com", "demo");
        app.tap(last(app, "fab"));
        app.type("theme", "Еженедельная планёрка");
        // the "add a file" tile, then a file picked in the system's chooser (a file the app's own provider offers)
        Uri picked = Uri.parse("content://ru.wellalix.ceoboard.provider/attachments/agenda.txt");
        // Registers the bytes that the content resolver returns when the app opens the picked uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream("Повестка".getBytes(StandardCharsets.UTF_8)));
        // The attachment view holds its tile list as child 1, and the add tile is that list's last
        // child.
        RecyclerView tiles = (RecyclerView) ((ViewGroup) last(app, "file_attachments_list")).getChildAt(1);
        app.tap(tiles.getChildAt(tiles.getChildCount() - 1));
        // Delivers the chooser's result straight to the current activity, as if the user had
        // picked the uri.
        shadowOf(app.current()).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(picked));
        app.waitForText("agenda");
        app.idle(1000);
        app.tap(last(app, "assignees_chips")).idle(1000);
        app.tap("Козлов Борис Андреевич");
        app.menu("action_accept");
        app.idle(1000);
        app.tap(last(app, "control_clickable"));
        // Auditors come from the same picker as assignees and are confirmed the same way.
        app.tap(last(app, "auditors_chips")).idle(1000);
        app.tap("Волкова Мария Олеговна");
        app.menu("action_accept");
        app.idle(1000);
        app.tap(last(app, "periodClickable")).idle(500);
        // The confirm text of this dialog and that of the day and channel dialogs below are
        // spelled differently in the code; each tap must match its own dialog.
        app.tap("Еженедельно").tap("ОК").idle(500);
        app.tap(last(app, "daysOfWeekClickable")).idle(500);
        app.tap("Вторник").tap("OK").idle(500);
        app.tap(last(app, "inform_clickable")).idle(1000);
        app.tap("Электронная почта").tap("OK").idle(500);
        // The form's summaries must show the chosen channel and weekday before the order is sent.
        assertTrue(((TextView) last(app, "inform_text")).getText().toString().contains("Электронная почта"));
        assertTrue(((TextView) last(app, "daysOfWeekText")).getText().length() > 0);
        app.menu("action_accept");
        app.idle(3000);

        Order sent = serverOrder("Еженедельная планёрка");
        // The server must hold the picked auditor, expected as p4, and the single attached file.
        assertEquals("p4", sent.getAuditors().get(0).getPersonId());
        assertEquals(1, sent.getAttachments().size());
        app.tap("Еженедельная планёрка").idle(2000);
        assertEquals("the card shows the file", "agenda.txt", ((TextView) app.waitForText("agenda")).getText().toString());
        // The card's auditors tab lists the person added on the form.
        app.tap("Контролёры").idle(1000);
        app.waitForText("Волкова Мария Олеговна");
    }

    @Test
    public void keepsAnOrderMadeOffline() throws Exception {
        AppDriver app = ordersOf("demo@example.com", "demo");
        app.tap(last(app, "fab"));
        app.type("theme", "Заказать бумагу");
        app.tap(last(app, "assignees_chips")).idle(1000);
        app.tap("Козлов Борис Андреевич");
        app.menu("action_accept");
        app.idle(1000);
        // Requests now go to an address with no server, so sending fails; the old address is kept
        // so it can be restored.
        String address = setAddress("http://127.0.0.1:9/");
        app.menu("action_accept");
        // After the failed send the app asks whether to keep the order; the checks below show that
        // leaving through "Выйти" keeps it unsynchronised.
        app.waitForText("Сохранить поручение?");
        app.tap("Выйти").idle(2000);
        // The address must be restored first, because serverOrder builds its client from the
        // current user's address.
        setAddress(address);
        List<Order> kept = MyApp.getApp().getDataManager().getDatabase().getUnsyncronizedOrders();
        assertEquals(1, kept.size());
        assertEquals("Заказать бумагу", kept.get(0).getTitle());
        assertNull(serverOrder("Заказать бумагу"));
        app.tap("llTitle").idle(500);
        // The outgoing group shows the locally kept order.
        app.tap(lastText(app, "Исходящие")).idle(1000);
        app.waitForText("Заказать бумагу");
        assertNull(app.findText(SEEDED)); // the server's orders are not outgoing
    }

    @Test
    public void cardAddsAnAssigneeAndAcceptsTheOrderForAll() {
        AppDriver app = ordersOf("demo@example.com", "demo");
        app.tap(SEEDED).idle(2000);
        app.tap("Исполнители").idle(1000);
        app.tap("Добавить исполнителя").idle(1000);
        app.tap("Новиков Олег Петрович");
        app.menu("action_accept");
        app.idle(2000);
        boolean added = false;
        // The |= loop accepts the new assignee, p5, wherever it sits in the list.
        for (OrderAssignee a : serverOrder(SEEDED).getAssignees()) added |= "p5".equals(a.getPersonId());
        assertTrue(added);

        // The card's fab opens its actions; accepting asks for a comment in the data fields.
        app.tap(last(app, "fab")).idle(500);
        app.tap("Принять поручение").idle(1000);
        typeLast(app, "llDataFieldsContainer", "Сверка проведена");
        app.menu("action_accept");
        app.idle(3000);
        Order order = serverOrder(SEEDED);
        assertEquals(OrderStatus.CLOSED, order.getStatus());
        // The comment is searched for in the whole JSON of the order rather than in a named field.
        assertTrue(new Gson().toJson(order).contains("Сверка проведена"));
        app.tap("llTitle").idle(500);
        app.tap(lastText(app, "Завершённые")).idle(1000);
        app.waitForText(SEEDED);
        app.tap(SEEDED).idle(2000);
        // fragmentView looks only inside the card fragment's view, so accept, cancel and remake
        // ids on other shown screens do not match.
        View card = fragmentView(app, OrderInfoMainFragment.class);
        assertEquals("a closed order can only be reopened", View.GONE, card.findViewById(app.id("accept")).getVisibility());
        assertEquals(View.GONE, card.findViewById(app.id("cancel")).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(app.id("remake")).getVisibility());
    }

    @Test
    public void personCardCancelsTheOrderForThatPersonOnly() {
        AppDriver app = ordersOf("demo@example.com", "demo");
        app.tap("Обновить прайс-лист").idle(2000);
        app.tap("Исполнители").idle(1000);
        app.tap("Козлов Борис Андреевич").idle(2000);
        app.waitForText("Козлов Борис");
        View card = fragmentView(app, OrderPeopleInfoFragment.class);
        // fab and cancel are looked up inside the person card's view, not through last, so the
        // order card's buttons with the same ids are not tapped.
        app.tap(card.findViewById(app.id("fab"))).idle(500);
        app.tap(card.findViewById(app.id("cancel"))).idle(1000);
        typeLast(app, "llDataFieldsContainer", "Не успевает");
        app.menu("action_accept");
        app.idle(3000);
        Order order = serverOrder("Обновить прайс-лист");
        for (OrderAssignee a : order.getAssignees()) {
            // Only p3's status must become CANCELLED while every other assignee stays OPEN; the
            // failure message is the order's JSON.
            assertEquals(new Gson().toJson(order), "p3".equals(a.getPersonId()) ? OrderStatus.CANCELLED : OrderStatus.OPEN, a.getStatus());
        }
        // Cancelling for one person leaves the order as a whole OPEN.
        assertEquals(OrderStatus.OPEN, order.getStatus());
    }

    // ---- helpers

    /** The order with this title as the local server now holds it (null if it has none). */
    static Order serverOrder(String title) {
        // Blocks on a fresh API client built from the current user's password and address; only
        // what getOrders(0) returns is searched, and the first matching title wins.
        User user = MyApp.getApp().getCurrentUser();
        for (Order o : Querys.createApi(user.getPassword(), user.getAddress()).getOrders(0).blockingGet().getOrders()) {
            if (title.equals(o.getTitle())) {
                return o;
            }
        }
        return null;
    }

    /** Points the account's requests at another address (a closed port: no connection); returns the old one. */
    static String setAddress(String address) throws Exception {
        // The current User and the DataManager's private user both get the address, the latter
        // through reflection, so requests made through either go to the new one.
        User user = MyApp.getApp().getCurrentUser();
        String old = user.getAddress();
        user.setAddress(address);
        java.lang.reflect.Field f = DataManager.class.getDeclaredField("user");
        f.setAccessible(true);
        ((User) f.get(MyApp.getApp().getDataManager())).setAddress(address);
        return old;
    }

    /** Scrolls the open dialog's list to an item and taps it. */
    static void pickInDialog(AppDriver app, int position, String text) {
        List<View> views = new ArrayList<>();
        // Every RecyclerView shown in the latest dialog is scrolled; the idle then lets the rows
        // lay out before the tap looks for the text.
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof RecyclerView) {
                ((RecyclerView) v).scrollToPosition(position);
            }
        }
        app.idle(300);
        app.tap(text);
    }

    /** Types into the first text field inside the last shown view with this id. */
    static void typeLast(AppDriver app, String idName, String text) {
        List<View> inside = new ArrayList<>();
        // The first EditText in depth-first order among shown views gets focus and then the text;
        // the short idle lets the form's listeners react.
        collect(last(app, idName), inside);
        for (View v : inside) {
            if (v instanceof EditText) {
                v.requestFocus();
                ((EditText) v).setText(text);
                app.idle(100);
                return;
            }
        }
        throw new AssertionError(idName + " has no text field");
    }

    /** The view with this id in the list row that shows this text. */
    static View rowPart(AppDriver app, String rowText, String idName) {
        View row = lastText(app, rowText);
        // Climbs from the text view to the child directly under the RecyclerView, which is the
        // row, and stops early if a parent is not a View.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        View part = row.findViewById(app.id(idName));
        if (part == null) {
            throw new AssertionError("no " + idName + " in the row of " + rowText);
        }
        return part;
    }

    /** The view of the shown fragment of this class. */
    static View fragmentView(AppDriver app, Class<?> cls) {
        // Fragments of that class without a view are skipped; the first one with a view wins.
        for (Fragment f : ((FragmentActivity) app.current()).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + "; the screen shows " + app.texts());
    }

    static View lastText(AppDriver app, String text) {
        List<View> views = new ArrayList<>();
        collect(app.current().getWindow().getDecorView(), views);
        View found = null;
        for (View v : views) {
            // String.valueOf turns a null text into the string "null", so a view with no text
            // never throws; found is overwritten on each match, so the last match wins.
            if (v instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) v).getText()))) {
                found = v;
            }
        }
        if (found == null) {
            throw new AssertionError("no " + text + "; the screen shows " + app.texts());
        }
        return found;
    }

    /** Signs in to the local server as a corporate server (the drawer then has orders) and opens the order list. */
    static AppDriver ordersOf(String login, String password) {
        AppDriver app = AppDriver.launch();
        app.waitForText("Войти");
        // switch_corp selects a corporate server, whose address is the local server's URL.
        app.tap("switch_corp");
        app.type("address_server", LocalServerRunner.serverUrl());
        app.signInOnForm(login, password);
        app.drawer("Поручения");
        // The drawer's closing slide does not run under Robolectric: close it at once, as its end would.
        ((BaseActivity) app.current()).getDrawer().getDrawerLayout().closeDrawer(Gravity.START, false);
        // The seeded order's title in the list shows the orders have loaded.
        app.waitForText("Обновить прайс-лист");
        return app;
    }

    /** The last shown view with this id: the one of the screen on top when fragments stack. */
    static View last(AppDriver app, String idName) {
        List<View> views = new ArrayList<>();
        collect(app.current().getWindow().getDecorView(), views);
        View found = null;
        for (View v : views) {
            if (v.getId() == app.id(idName)) {
                found = v;
            }
        }
        if (found == null) {
            throw new AssertionError("no view " + idName + "; the screen shows " + app.texts());
        }
        return found;
    }

    private static void collect(View view, List<View> out) {
        // A hidden view and its whole subtree are skipped, so views of screens that are not shown
        // are never collected.
        if (!view.isShown()) {
            return;
        }
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

}
