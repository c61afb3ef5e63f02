// Local stand-in for the app's own server (which can't be had): the in-memory state, seeded from a data folder.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows. Layout of the data folder (every file optional):
 * <pre>
 * config.json               {"server_name": "..."}
 * users.json                [{id, login, password (plain) or password_sha1, name, firstname, middlename, lastname,
 *                             position, photo, division, available, in_program, favorites:[people ids],
 *                             subscription:{expires, type}}]
 * company.json              {people:[... with contacts], groups:[...], divisions:[...]}
 * business_processes.json   {types:[...], templates:[...]}
 * dictionaries.json         {notification_channels:[...], deadline_change_request_reasons:[...], analytics:{...}}
 * tasks.json, orders.json, notifications.json, notifications_groups.json, reports.json   arrays
 * linked_reports.json       {repid: [linked repids]}
 * share.json                {repid: {group_ids:[...], user_ids:[...]}}
 * details/KIND/REPID.json   the reply body of a report's details, KIND = dashboard | kpi | rating | panel | trend
 * monitors.json             {monitorId: monitor} ("root" answers the call without an id)
 * teams.json                [{id, name, members:[{id, name, email, role: admin|user|invited}]}]
 * promo_codes.json          [{code, period: "3m", used_by: null}]
 * attachments/NAME          files served at attachments/NAME (objects in the lists may point at them with
 *                           the relative url "attachments/NAME")
 * </pre>
 */
final class Store {
    static final String[] DETAIL_KINDS = {"dashboard", "kpi", "rating", "panel", "trend"};

    long version = 1;
    String serverName = "Local CEOboard server";

    final Coll users = new Coll(this, "id");
    final Coll people = new Coll(this, "id");
    final Coll groups = new Coll(this, "id");
    final Coll divisions = new Coll(this, "id");
    final Coll tasks = new Coll(this, "id");
    final Coll orders = new Coll(this, "id");
    final Coll notifications = new Coll(this, "id");
    final Coll notificationGroups = new Coll(this, "id");
    final Coll reports = new Coll(this, "repid");
    final Coll teams = new Coll(this, "id");
    final Coll promoCodes = new Coll(this, "code");

    JsonObject businessProcesses = new JsonObject();
    JsonObject dictionaries = new JsonObject();
    JsonObject linkedReports = new JsonObject();
    JsonObject share = new JsonObject();
    JsonObject monitors = new JsonObject();
    /** kind -> repid -> reply body. */
    final Map<String, Map<String, JsonObject>> details = new LinkedHashMap<>();

    /** Uploaded attachments: id -> {name, type, modified, bytes}. */
    final Map<String, Attachment> attachments = new LinkedHashMap<>();
    final List<JsonObject> feedback = new ArrayList<>();
    /** user id -> push registrations. */
    final Map<String, List<JsonObject>> pushTokens = new LinkedHashMap<>();
    /** Tasks that left the lists (completed or forwarded), kept for reference. */
    final Map<String, JsonObject> closedTasks = new LinkedHashMap<>();

    static final class Attachment {
        String id, name, mime;
        long modified;
        byte[] bytes;
    }

    long next() {
        return ++version;
    }

    void load(File dir) throws IOException {
        JsonObject config = obj(dir, "config.json");
        if (config.has("server_name")) serverName = config.get("server_name").getAsString();
        users.load(arr(dir, "users.json"));
        for (JsonObject u : users.all()) {
            if (!u.has("password_sha1") && u.has("password")) {
                u.addProperty("password_sha1", Json.sha1(u.get("password").getAsString()));
            }
            u.remove("password");
            if (!u.has("password_sha1")) throw new IllegalArgumentException("user without a password: " + u);
            u.addProperty("password_sha1", u.get("password_sha1").getAsString().toLowerCase());
        }
        JsonObject company = obj(dir, "company.json");
        people.load(Json.arr(company, "people"));
        groups.load(Json.arr(company, "groups"));
        divisions.load(Json.arr(company, "divisions"));
        businessProcesses = obj(dir, "business_processes.json");
        dictionaries = obj(dir, "dictionaries.json");
        tasks.load(arr(dir, "tasks.json"));
        orders.load(arr(dir, "orders.json"));
        notifications.load(arr(dir, "notifications.json"));
        notificationGroups.load(arr(dir, "notifications_groups.json"));
        reports.load(arr(dir, "reports.json"));
        linkedReports = obj(dir, "linked_reports.json");
        share = obj(dir, "share.json");
        monitors = obj(dir, "monitors.json");
        teams.load(arr(dir, "teams.json"));
        promoCodes.load(arr(dir, "promo_codes.json"));
        File[] stored = new File(dir, "attachments").listFiles(File::isFile);
        if (stored != null) {
            for (File f : stored) {
                Attachment a = new Attachment();
                a.id = f.getName();
                a.name = f.getName();
                a.mime = java.net.URLConnection.guessContentTypeFromName(f.getName());
                a.modified = f.lastModified() / 1000;
                a.bytes = java.nio.file.Files.readAllBytes(f.toPath());
                attachments.put(a.id, a);
            }
        }
        for (String kind : DETAIL_KINDS) {
            Map<String, JsonObject> byId = new LinkedHashMap<>();
            File[] files = new File(new File(dir, "details"), kind).listFiles((d, n) -> n.endsWith(".json"));
            if (files != null) {
                for (File f : files) {
                    byId.put(f.getName().substring(0, f.getName().length() - 5), Json.read(f).getAsJsonObject());
                }
            }
            details.put(kind, byId);
        }
    }

    private static JsonObject obj(File dir, String name) throws IOException {
        File f = new File(dir, name);
        return f.isFile() ? Json.read(f).getAsJsonObject() : new JsonObject();
    }

    private static JsonArray arr(File dir, String name) throws IOException {
        File f = new File(dir, name);
        if (!f.isFile()) return new JsonArray();
        JsonElement e = Json.read(f);
        if (!e.isJsonArray()) throw new IllegalArgumentException(name + " must hold a JSON array");
        return e.getAsJsonArray();
    }

    JsonObject userByLogin(String login) {
        if (login == null) return null;
        for (JsonObject u : users.all()) {
            if (login.equalsIgnoreCase(Json.str(u, "login")) || login.equalsIgnoreCase(Json.str(u, "email"))) return u;
        }
        return null;
    }

    /** The user as the sign-in replies carry it: everything but the password and server-side lists. */
    static JsonObject publicUser(JsonObject u) {
        JsonObject out = u.deepCopy();
        out.remove("password_sha1");
        out.remove("favorites");
        out.remove("subscription");
        return out;
    }
}
