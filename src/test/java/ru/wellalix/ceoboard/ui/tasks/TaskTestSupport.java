package ru.wellalix.ceoboard.ui.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayDeque;

import ru.wellalix.ceoboard.AppDriver;
import ru.wellalix.ceoboard.LocalServerRunner;

/** Steps the task tests share: corporate sign-in, the drawer's task list, toolbar menus, labelled fields. */
public final class TaskTestSupport {

    private TaskTestSupport() {
    }

    /** Taps the last shown view with exactly this text (the top screen's, over the ones below). */
    static void tapTop(AppDriver app, String text) {
        View[] found = new View[1];
        inOrder(app.current().getWindow().getDecorView(), v -> {
            if (v.isShown() && v instanceof TextView && !(v instanceof EditText)
                    && text.equals(String.valueOf(((TextView) v).getText()))) found[0] = v;
        });
        if (found[0] == null) throw new AssertionError("nothing to tap named " + text + "; the screen shows " + app.texts());
        app.tap(found[0]);
    }

    /** Taps the view showing text inside the data field labelled so. */
    static void tapIn(AppDriver app, String label, String text) {
        View inside = each(fieldOf(app, label), v -> v.isShown() && v instanceof TextView
                && text.equals(String.valueOf(((TextView) v).getText())));
        if (inside == null) throw new AssertionError("no " + text + " in " + label);
        app.tap(inside);
    }

    /** Taps the shown text field with this hint (pickers open from such fields). */
    static void tapHint(AppDriver app, String hint) {
        View field = each(app.current().getWindow().getDecorView(), v -> v.isShown() && v instanceof EditText
                && ((EditText) v).getHint() != null && String.valueOf(((EditText) v).getHint()).replace("*", "").trim().equals(hint));
        if (field == null) throw new AssertionError("no field hinted " + hint + "; the screen shows " + app.texts());
        app.tap(field);
    }

    /**
     * Picks tomorrow as the "Срок" deadline in the date dialog, then the time dialog's time (a deadline of today
     * at the dialog's current time may be past when it is confirmed).
     */
    static void pickDeadlineTomorrow(AppDriver app) {
        tapHint(app, "Срок");
        java.util.Calendar tomorrow = java.util.Calendar.getInstance();
        tomorrow.add(java.util.Calendar.DAY_OF_MONTH, 1);
        ((android.widget.DatePicker) app.view("date_picker")).updateDate(tomorrow.get(java.util.Calendar.YEAR),
                tomorrow.get(java.util.Calendar.MONTH), tomorrow.get(java.util.Calendar.DAY_OF_MONTH));
        app.tap("bt_ok");
        // The date dialog goes on to the time dialog.
        app.tap("OK");
    }

    /** Signs in to the local server as a corporate account (tasks live only there) and opens the task list. */
    static AppDriver taskList() {
        AppDriver app = AppDriver.signedInCorporate("demo", "demo").drawer("Задачи");
        app.waitForText("Подготовить отчет о продажах за квартал");
        return app;
    }

    /** Visits the tree in drawing order (a later view draws over the earlier ones). */
    static void inOrder(View v, java.util.function.Consumer<View> visit) {
        visit.accept(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) inOrder(((ViewGroup) v).getChildAt(i), visit);
        }
    }

    interface Visit {
        boolean at(View v);
    }

    static View each(View root, Visit visit) {
        ArrayDeque<View> queue = new ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (visit.at(v)) return v;
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) queue.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return null;
    }

    /** What the local server now holds for the demo user: GET path, signed as the app signs. */
    public static com.google.gson.JsonObject server(String path) throws Exception {
        return server(path, null);
    }

    /** The local server's answer to path for the demo user, signed as the app signs: POST json, or GET when it is null. */
    public static com.google.gson.JsonObject server(String path, String json) throws Exception {
        String key = "test", ts = String.valueOf(System.currentTimeMillis() / 1000);
        java.security.MessageDigest sha1 = java.security.MessageDigest.getInstance("SHA-1");
        StringBuilder token = new StringBuilder();
        for (byte b : sha1.digest((key + ts + "89e495e7941cf9e40e6980d14a16bf023ccd4c91").getBytes("UTF-8"))) {
            token.append(String.format("%02x", b));
        }
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(LocalServerRunner.serverUrl() + path).openConnection();
        c.setRequestProperty("X-Auth-Key", key);
        c.setRequestProperty("X-Auth-Timestamp", ts);
        c.setRequestProperty("X-Auth-Token", token.toString());
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes("UTF-8"));
        }
        try (java.io.Reader r = new java.io.InputStreamReader(c.getInputStream(), "UTF-8")) {
            return com.google.gson.JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    /** The server's copy of one open task of the demo user, or null. */
    static com.google.gson.JsonObject serverTask(String id) throws Exception {
        for (com.google.gson.JsonElement t : server("tasks").getAsJsonArray("tasks")) {
            if (id.equals(t.getAsJsonObject().get("id").getAsString())) return t.getAsJsonObject();
        }
        return null;
    }

    /** The view with this id in the swiping list row that shows text. */
    static View rowPart(AppDriver app, String text, String idName) {
        View row = app.waitForText(text);
        while (row.getId() != app.id("swipe_layout")) row = (View) row.getParent();
        return row.findViewById(app.id(idName));
    }

    /** Picks people in the people picker by name and accepts. */
    static void pickPeople(AppDriver app, String... names) {
        app.waitFor("the people picker", 10000, () -> app.find("section_list"));
        app.idle(1000);
        for (String name : names) {
            tapTop(app, name);
        }
        app.menu("action_accept");
    }

    /** Types into the text field of the data field labelled so (the last such label shown). */
    static void fill(AppDriver app, String label, String text) {
        View[] hinted = new View[1];
        each(app.current().getWindow().getDecorView(), v -> {
            if (v.isShown() && v instanceof EditText && ((EditText) v).getHint() != null
                    && String.valueOf(((EditText) v).getHint()).replace("*", "").trim().equals(label)) hinted[0] = v;
            return false;
        });
        View edit = hinted[0] != null ? hinted[0] : each(fieldOf(app, label), v -> v instanceof EditText);
        if (edit == null) throw new AssertionError("no text field under " + label);
        edit.requestFocus();
        ((EditText) edit).setText(text);
        app.idle(200);
    }

    /** The data field (the label's nearest ancestor holding something more than the label). */
    static View fieldOf(AppDriver app, String label) {
        View[] found = new View[1];
        each(app.current().getWindow().getDecorView(), v -> {
            if (v.isShown() && v instanceof TextView && !(v instanceof EditText)
                    && label.equals(String.valueOf(((TextView) v).getText()))) found[0] = v;
            return false;
        });
        if (found[0] == null) throw new AssertionError("no field " + label + "; the screen shows " + app.texts());
        View field = found[0];
        while (field.getParent() instanceof ViewGroup && ((ViewGroup) field.getParent()).getChildCount() < 2
                || field == found[0]) {
            field = (View) field.getParent();
        }
        return field;
    }
}
