package ru.wellalix.ceoboard.ui.peoples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;
import ru.wellalix.ceoboard.MyApp;
import ru.wellalix.ceoboard.models.database.DatabaseManager;
import ru.wellalix.ceoboard.models.entity.People;

/** People, groups, divisions, contact search and the people picker (jobs P1–P6). */
@RunWith(LocalServerRunner.class)
public class PeopleTest {

    private static AppDriver people() {
        AppDriver app = AppDriver.signedInCorporate("demo", "demo");
        app.drawer("Сотрудники");
        app.waitForText("Козлов Борис Андреевич");
        return app;
    }

    private static int shown(AppDriver app, String text) {
        return Collections.frequency(app.texts(), text);
    }

    /** Taps a view and returns the intent it started for another app, before the driver moves on. */
    private static Intent started(AppDriver app, String idOrText) {
        View view = idOrText.matches("\\w+") ? app.find(idOrText) : null;
        view = view != null ? view : app.findText(idOrText);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        app.idle(300);
        return intent;
    }

    /** The view inside v that shows exactly this text (a search box's suggestion over a list showing it too). */
    private static View within(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = within(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** P1, P3, P4: favourites head the list; a group and a division show their members. */
    @Test
    public void listShowsFavouritesAndMembersByGroupAndDivision() {
        AppDriver app = people();
        assertEquals(2, shown(app, "Смирнова Анна Викторовна"));
        assertNotNull(app.findText("*"));

        app.tap("Сотрудники").tap("Группы");
        app.waitForText("Руководство");
        app.tap("Руководство");
        app.waitForText("Петров Иван Сергеевич");
        assertNull(app.findText("Козлов Борис Андреевич"));

        app.drawer("Сотрудники");
        app.waitForText("Козлов Борис Андреевич");
        app.tap("Сотрудники").tap("Подразделения");
        app.waitForText("Отдел продаж");
        app.tap("Отдел продаж");
        app.waitForText("Волкова Мария Олеговна");
        assertNull(app.findText("Смирнова Анна Викторовна"));
    }

    /** P1 in landscape (rows highlight the selected person): with nobody selected yet the list shows. */
    @Test
    @Config(qualifiers = "land")
    public void listShowsInLandscapeWithNobodySelected() {
        AppDriver app = people();
        assertNotNull(app.findText("Петров Иван Сергеевич"));
    }

    /** P2: favourite on the server and in the list; call, SMS, mail, contact and share go to other apps. */
    @Test
    public void personCardFavouritesAndStartsOtherApps() {
        AppDriver app = people();
        app.tap("Новиков Олег Петрович");
        app.waitForText("oleg@example.com");

        assertEquals(Intent.ACTION_DIAL, started(app, "+7 900 000-00-05").getAction());
        Intent sms = started(app, "item_people_sms");
        assertEquals("sms:+7 900 000-00-05", String.valueOf(sms.getData()));
        Intent mail = started(app, "oleg@example.com");
        assertNotNull(mail);
        assertEquals(Intent.ACTION_INSERT, started(app, "Создать контакт").getAction());

        app.tap("fab");
        app.back();
        app.waitFor("Новиков among the favourites", 15000, () -> shown(app, "Новиков Олег Петрович") == 2 ? true : null);
    }

    /** P2: share and add-to-contacts go to other apps; task and order forms open for that person. */
    @Test
    public void personCardSharesAddsToContactsAndOpensTaskAndOrderForThePerson() {
        AppDriver app = people();
        app.tap("Волкова Мария Олеговна");
        app.waitForText("Дать поручение");

        Intent share = started(app, "action_share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, text.getAction());
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("Волкова Мария Олеговна\nМенеджер по продажам\n"));
        Intent contact = started(app, "Добавить в контакты");
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals("Менеджер по продажам", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));

        app.tap("Создать задачу");
        app.waitForText("Согласование договора");
        app.tap("Задача");
        app.waitFor("the task form", 15000, () -> app.find("vgpContainer"));
        app.waitForText("Мария Волкова");
        app.back();
        app.back();
        app.waitForText("Дать поручение");
        app.tap("Дать поручение");
        app.waitFor("the order form", 15000, () -> app.find("theme"));
        app.waitForText("Мария Волкова");
    }

    /** P2 → N3 and P6: a notification for that person, another one found by the picker's search and picked, sent. */
    @Test
    public void notificationForThePersonWithOneMorePickedIsSent() {
        AppDriver app = people();
        app.tap("Волкова Мария Олеговна");
        app.waitForText("Создать уведомление");
        app.tap("Создать уведомление");
        app.waitFor("the new notification form", 15000, () -> app.find("theme"));
        app.waitForText("Мария Волкова");

        app.tap("Добавить");
        app.waitFor("the people picker", 15000, () -> app.find("chipsView"));
        app.menu("action_search");
        app.type("searchView", "Козл");
        app.tap(app.waitFor("the suggestion", 5000, () -> within(app.view("searchView"), "Козлов Борис Андреевич")));
        app.tap("Козлов Борис Андреевич");
        app.menu("action_accept");
        app.waitFor("the new notification form", 15000, () -> app.find("theme"));
        app.waitForText("Мария Волкова");
        app.waitForText("Борис Козлов");

        app.type("theme", "Для Марии и Бориса").type("description_text", "Встреча в 15:00");
        app.menu("action_accept");
        app.waitFor("the form to close", 15000, () -> app.find("theme") == null ? true : null);
        app.drawer("Уведомления");
        app.waitForText("Для Марии и Бориса");
    }

    /** P5: the contact search finds a person and opens the card. */
    @Test
    public void contactSearchFindsAPerson() {
        AppDriver app = people();
        app.menu("action_search");
        app.type("searchView", "Козл");
        app.waitForText("Руководитель отдела продаж");
        assertNull(app.findText("Смирнова Анна Викторовна"));
        app.tap("Козлов Борис Андреевич");
        app.waitForText("boris@example.com");
    }

    /** P5: a division found by the search lists its members; a text nothing matches says so. */
    @Test
    public void contactSearchOpensADivisionsMembersAndSaysWhenNothingMatches() {
        AppDriver app = people();
        app.menu("action_search");
        app.type("searchView", "Ничейный");
        app.waitForText("Ничего не найдено");

        app.type("searchView", "Головной");
        app.waitForText("Москва, ул. Примерная, 1");
        app.tap("Головной офис");
        app.waitForText("Смирнова Анна Викторовна");
        assertNotNull(app.findText("Петров Иван Сергеевич"));
        assertNull(app.findText("Козлов Борис Андреевич"));
    }

    /** A people save that fails part-way rolls back, also on a thread that saved people before (two syncs at once lost people). */
    @Test
    public void aFailedPeopleSaveKeepsTheStoredPeople() {
        people();
        DatabaseManager db = MyApp.getApp().getDataManager().getDatabase();
        People anna = db.getPeopleByID("p2");
        db.saveListPeople(Collections.singletonList(anna));
        // the same person twice breaks the create after the old rows were deleted, before Boris is made again
        db.saveListPeople(Arrays.asList(anna, anna, db.getPeopleByID("p3")));
        assertNotNull(db.getPeopleByID("p3"));
    }
}
