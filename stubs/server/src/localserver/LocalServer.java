// Local stand-in for the app's own server (which can't be had): serves every call of CEOBoardApi from memory.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small working replacement of the app's server: the paths, methods, parameters and JSON shapes of
 * {@code CEOBoardApi}, with its state in memory, seeded from a data folder (see {@link Store}).
 * Sign-in checks the login and the SHA-1 password; every other call checks X-Auth-Key,
 * X-Auth-Timestamp and X-Auth-Token = SHA-1(key + timestamp + SHA-1(password)) and answers 401 to a
 * wrong one. Binds 127.0.0.1 only.
 */
public final class LocalServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final File dataDir;
    private Store store = new Store();

    private LocalServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        store.load(dataDir);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port), seeded from dataDir. */
    public static LocalServer start(File dataDir, int port) {
        try {
            LocalServer s = new LocalServer(dataDir, port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("local server could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Forgets every change: the state is the data folder's again (the tests start each from it). */
    public synchronized void reset() {
        Store fresh = new Store();
        try {
            fresh.load(dataDir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        store = fresh;
    }

    /** Feedback messages received so far (type, email, text, description, files). */
    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(store.feedback);
    }

    /** The stored state version; it rises on every change. */
    public synchronized long version() {
        return store.version;
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: LocalServer DATA_DIR [PORT]");
            System.exit(2);
        }
        LocalServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.url());
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- plumbing

    private static final class Req {
        String method, path, contentType;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        byte[] body = new byte[0];
        JsonObject user;
        String key, base;

        JsonObject json() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(s);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        String q(String k) {
            return query.get(k);
        }

        long qLong(String k) {
            try {
                return query.containsKey(k) ? Long.parseLong(query.get(k)) : 0;
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        String userId() {
            return Json.str(user, "id");
        }
    }

    private static final class Reply {
        int status = 200;
        JsonElement json;
        byte[] raw;
        String rawType;

        static Reply ok(JsonElement json) {
            Reply r = new Reply();
            r.json = json;
            return r;
        }

        static Reply status(int status, JsonElement json) {
            Reply r = ok(json);
            r.status = status;
            return r;
        }
    }

    private interface Handler {
        Reply handle(Req r) throws Exception;
    }

    private final Map<String, Handler> routes = buildRoutes();
    private static final Set<String> PUBLIC = Set.of("POST signin", "POST auth", "POST signup",
            "GET auth/passwordrestore");

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, fail("server_error", String.valueOf(e)));
        }
        byte[] out;
        String type;
        if (reply.raw != null) {
            out = reply.raw;
            type = reply.rawType;
        } else {
            out = GSON.toJson(reply.json == null ? JsonNull.INSTANCE : reply.json).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.query = Json.form(ex.getRequestURI().getRawQuery());
        r.body = Json.readAll(ex.getRequestBody());
        r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
            r.form = Json.form(new String(r.body, StandardCharsets.UTF_8));
        }
        String rawPath = ex.getRequestURI().getPath();
        List<String> segments = new ArrayList<>();
        for (String s : rawPath.split("/")) if (!s.isEmpty()) segments.add(s);
        // The app's base URL may carry a path of its own (".../demo/hs/service/"): try the full
        // path, then without leading segments, until a known endpoint matches.
        for (int i = 0; i < segments.size(); i++) {
            List<String> rest = segments.subList(i, segments.size());
            String path = String.join("/", rest);
            String key = r.method + " " + path;
            Handler h = routes.get(key);
            if (h == null && r.method.equals("GET") && rest.size() == 2 && rest.get(0).equals("attachments")) {
                h = this::downloadAttachment;
            }
            if (h == null) continue;
            r.path = path;
            r.key = key;
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/"
                    + String.join("/", segments.subList(0, i)) + (i > 0 ? "/" : "");
            synchronized (this) {
                if (!PUBLIC.contains(key)) {
                    r.user = authenticate(ex);
                    if (r.user == null) {
                        return Reply.status(401, fail("401", "Неверный токен авторизации"));
                    }
                }
                return h.handle(r);
            }
        }
        return Reply.status(404, fail("404", "Unknown endpoint: " + r.method + " " + rawPath));
    }

    /** The user whose stored SHA-1 password makes the token, or null. */
    private JsonObject authenticate(HttpExchange ex) {
        String key = ex.getRequestHeaders().getFirst("X-Auth-Key");
        String ts = ex.getRequestHeaders().getFirst("X-Auth-Timestamp");
        String token = ex.getRequestHeaders().getFirst("X-Auth-Token");
        if (key == null || ts == null || token == null) return null;
        for (JsonObject u : store.users.all()) {
            String hash = Json.str(u, "password_sha1");
            if (token.equalsIgnoreCase(Json.sha1(key + ts + hash))
                    || token.equalsIgnoreCase(Json.sha1(key + ts + hash.toUpperCase()))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    private static JsonObject fail(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.add("error", Json.error(code, description));
        return o;
    }

    /** StatusResponse reads success as a number (1 = success). */
    private static JsonObject status(boolean success, String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success ? 1 : 0);
        if (!success) o.add("error", Json.error(code, description));
        return o;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Seconds; a value that looks like milliseconds is scaled down. */
    private static long seconds(long v) {
        return v > 100_000_000_000L ? v / 1000 : v;
    }

    private Map<String, Handler> buildRoutes() {
        Map<String, Handler> m = new LinkedHashMap<>();
        // account
        m.put("POST signin", this::signIn);
        m.put("POST auth", this::signInSmb);
        m.put("POST signup", this::signUp);
        m.put("GET auth/passwordrestore", this::restorePassword);
        m.put("POST signout", this::signOut);
        m.put("POST push", this::push);
        // lists
        m.put("GET reports", this::reports);
        m.put("GET orders", this::orders);
        m.put("GET tasks", this::tasks);
        m.put("GET notifications", this::notifications);
        m.put("GET notifications_groups", this::notificationGroups);
        m.put("GET company", this::company);
        m.put("GET people/favorites", this::favorites);
        m.put("GET business_processes", this::businessProcesses);
        m.put("GET dictionaries", this::dictionaries);
        m.put("GET linked_reports", this::linkedReports);
        m.put("GET monitor", this::monitor);
        m.put("GET access", this::getAccess);
        m.put("GET reports/share", this::getShare);
        m.put("GET teams", this::teams);
        m.put("GET team", this::teamMembers);
        // report details
        m.put("GET reports/dashboard", r -> details(r, "dashboard", r.q("repid")));
        m.put("GET reports/kpi", r -> details(r, "kpi", r.q("repid")));
        m.put("GET reports/rating", r -> details(r, "rating", r.q("repid")));
        m.put("GET report_details", r -> details(r, "panel", r.q("repid")));
        m.put("GET reports/trend", r -> details(r, "trend", r.q("id")));
        // task actions
        m.put("POST task", this::createTask);
        m.put("POST task_complete", this::taskComplete);
        m.put("PUT task_read", this::taskRead);
        m.put("POST task_forward", this::taskForward);
        m.put("POST task_delegate", this::taskDelegate);
        m.put("PUT task_deadline_change", this::taskDeadlineChange);
        m.put("POST task/notes", this::taskNotes);
        m.put("POST task_access", this::postAccess);
        m.put("POST access", this::postAccess);
        // orders
        m.put("POST order", this::createOrder);
        m.put("PUT order_update", this::updateOrder);
        m.put("PUT order/people", this::orderPeople);
        // notifications, reports, people
        m.put("POST notification", this::createNotification);
        m.put("DELETE notifications", this::deleteNotifications);
        m.put("PUT notification_read", this::notificationRead);
        m.put("PUT report_read", this::reportRead);
        m.put("POST people/favorite", this::setFavorite);
        m.put("POST reports/share", this::postShare);
        // teams, promo, feedback, attachments
        m.put("POST team/invite", this::teamInvite);
        m.put("POST team/delete", this::teamDelete);
        m.put("PUT teams/members", this::teamRole);
        m.put("POST teams/members", this::teamInviteAnswer);
        m.put("PUT promo/activate", this::activatePromo);
        m.put("POST feedback", this::feedback);
        m.put("POST attachments/upload", this::upload);
        return m;
    }

    // ---------------------------------------------------------------- account

    private Reply signIn(Req r) {
        JsonObject b = r.json();
        JsonObject u = store.userByLogin(Json.str(b, "login"));
        String pass = Json.str(b, "password");
        if (u == null || pass == null || !pass.equalsIgnoreCase(Json.str(u, "password_sha1"))) {
            return Reply.ok(fail("Неверный логин или пароль", "Неверный логин или пароль"));
        }
        JsonObject o = ok();
        o.addProperty("server_name", store.serverName);
        o.add("user", Store.publicUser(u));
        return Reply.ok(o);
    }

    private Reply signInSmb(Req r) {
        JsonObject u = store.userByLogin(r.form.get("login"));
        String pass = r.form.get("password");
        if (u == null || pass == null || !pass.equalsIgnoreCase(Json.str(u, "password_sha1"))) {
            JsonObject o = new JsonObject();
            o.add("error", Json.error("invalid_credentials", "Неверный логин или пароль"));
            return Reply.ok(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("id", Json.str(u, "id"));
        o.addProperty("name", Json.str(u, "name"));
        o.addProperty("email", Json.str(u, "email") != null ? Json.str(u, "email") : Json.str(u, "login"));
        o.add("subscription_data", u.has("subscription") ? u.get("subscription").deepCopy() : JsonNull.INSTANCE);
        return Reply.ok(o);
    }

    private Reply signUp(Req r) {
        String name = r.form.get("name"), email = r.form.get("email"), password = r.form.get("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            return Reply.ok(status(false, "invalid_data", "Укажите e-mail и пароль"));
        }
        if (store.userByLogin(email) != null) {
            return Reply.ok(status(false, "user_exists", "Пользователь с таким e-mail уже зарегистрирован"));
        }
        String id = UUID.randomUUID().toString();
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("login", email);
        u.addProperty("email", email);
        u.addProperty("name", name == null ? email : name);
        u.addProperty("firstname", name == null ? email : name);
        u.addProperty("available", true);
        u.addProperty("in_program", true);
        u.addProperty("password_sha1", Json.sha1(password));
        u.add("favorites", new JsonArray());
        store.users.put(u);
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", Json.str(u, "name"));
        p.addProperty("firstname", Json.str(u, "firstname"));
        p.addProperty("available", true);
        p.addProperty("in_program", true);
        JsonArray contacts = new JsonArray();
        JsonObject c = new JsonObject();
        c.addProperty("id", UUID.randomUUID().toString());
        c.addProperty("idpeople", id);
        c.addProperty("type", "email");
        c.addProperty("subtype", "work");
        c.addProperty("value", email);
        contacts.add(c);
        p.add("contacts", contacts);
        store.people.put(p);
        return Reply.ok(status(true, null, null));
    }

    private Reply restorePassword(Req r) {
        if (store.userByLogin(r.q("email")) == null) {
            return Reply.ok(status(false, "unknown_email", "Пользователь с таким e-mail не найден"));
        }
        return Reply.ok(status(true, null, null));
    }

    private Reply signOut(Req r) {
        store.pushTokens.remove(r.userId());
        return Reply.ok(ok());
    }

    private Reply push(Req r) {
        JsonObject b = r.json();
        if (Json.str(b, "push_token") == null && Json.str(b, "fcm_push_token") == null) {
            return Reply.ok(fail("invalid_data", "Нет токена"));
        }
        store.pushTokens.computeIfAbsent(r.userId(), k -> new ArrayList<>()).add(b);
        return Reply.ok(ok());
    }

    // ---------------------------------------------------------------- lists

    private JsonObject versioned(Req r, Coll c, String listKey, String deleteKey) {
        long since = r.qLong("version");
        JsonObject o = ok();
        o.addProperty("version", store.version);
        o.add(listKey, c.changedSince(since));
        if (deleteKey != null) o.add(deleteKey, c.deletedSince(since));
        return o;
    }

    private Reply reports(Req r) {
        return Reply.ok(versioned(r, store.reports, "reports", "reports_to_delete"));
    }

    private Reply orders(Req r) {
        return Reply.ok(versioned(r, store.orders, "orders", "orders_to_delete"));
    }

    private Reply tasks(Req r) {
        return Reply.ok(versioned(r, store.tasks, "tasks", "tasks_to_delete"));
    }

    private Reply notifications(Req r) {
        return Reply.ok(versioned(r, store.notifications, "notifications", "notifications_to_delete"));
    }

    private Reply notificationGroups(Req r) {
        return Reply.ok(versioned(r, store.notificationGroups, "notifications_groups", "notifications_groups_to_delete"));
    }

    private Reply company(Req r) {
        long since = r.qLong("version");
        Set<String> favs = new LinkedHashSet<>(Json.strings(r.user.get("favorites")));
        JsonArray people = store.people.changedSince(since);
        for (JsonElement p : people) {
            p.getAsJsonObject().addProperty("favorite", favs.contains(Json.str(p.getAsJsonObject(), "id")));
        }
        JsonObject o = ok();
        o.addProperty("version", store.version);
        o.add("people", people);
        o.add("people_to_delete", store.people.deletedSince(since));
        o.add("groups", store.groups.changedSince(since));
        o.add("groups_to_delete", store.groups.deletedSince(since));
        o.add("divisions", store.divisions.changedSince(since));
        o.add("divisions_to_delete", store.divisions.deletedSince(since));
        return Reply.ok(o);
    }

    private Reply favorites(Req r) {
        JsonObject o = ok();
        o.add("favorites", Json.array(Json.strings(r.user.get("favorites"))));
        return Reply.ok(o);
    }

    private Reply setFavorite(Req r) {
        JsonObject b = r.json();
        String person = Json.str(b, "person_id");
        if (store.people.get(person) == null) return Reply.ok(fail("not_found", "Сотрудник не найден"));
        Set<String> favs = new LinkedHashSet<>(Json.strings(r.user.get("favorites")));
        if ("delete".equals(Json.str(b, "action"))) favs.remove(person);
        else favs.add(person);
        r.user.add("favorites", Json.array(favs));
        store.users.touch(r.userId());
        store.people.touch(person);
        return Reply.ok(ok());
    }

    private Reply businessProcesses(Req r) {
        JsonObject o = store.businessProcesses.deepCopy();
        o.addProperty("success", true);
        if (!o.has("types")) o.add("types", new JsonArray());
        if (!o.has("templates")) o.add("templates", new JsonArray());
        // Server-side parts of a template (the events a created task gets) stay here.
        for (JsonElement t : o.getAsJsonArray("templates")) t.getAsJsonObject().remove("events");
        return Reply.ok(o);
    }

    private Reply dictionaries(Req r) {
        JsonObject o = store.dictionaries.deepCopy();
        o.addProperty("success", true);
        return Reply.ok(o);
    }

    private Reply linkedReports(Req r) {
        String id = r.q("repid");
        if (store.reports.get(id) == null) return Reply.status(404, fail("404", "Отчет не найден"));
        JsonArray out = new JsonArray();
        for (String linked : Json.strings(store.linkedReports.get(id))) {
            JsonObject rep = store.reports.get(linked);
            if (rep != null) out.add(rep.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("reports", out);
        return Reply.ok(o);
    }

    private Reply monitor(Req r) {
        String id = r.q("id");
        if (id == null || id.isEmpty()) id = "root";
        JsonElement m = store.monitors.get(id);
        if (m == null) return Reply.status(404, fail("404", "Монитор не найден"));
        JsonObject o = m.getAsJsonObject().deepCopy();
        if (!o.has("id")) o.addProperty("id", id);
        return Reply.ok(o);
    }

    private Reply details(Req r, String kind, String id) {
        JsonObject body = id == null ? null : store.details.get(kind).get(id);
        if (body == null) return Reply.status(404, fail("404", "Отчет не найден: " + id));
        return Reply.ok(body.deepCopy());
    }

    // ---------------------------------------------------------------- access and sharing

    private JsonObject accessTarget(String id, String type) {
        if ("order".equals(type)) return store.orders.get(id);
        if ("task".equals(type)) return store.tasks.get(id);
        JsonObject t = store.tasks.get(id);
        return t != null ? t : store.orders.get(id);
    }

    private Reply getAccess(Req r) {
        String id = r.q("id"), type = r.q("type");
        JsonObject target = accessTarget(id, type);
        if (target == null) return Reply.status(404, fail("404", "Объект не найден"));
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("id", id);
        o.addProperty("division_access", Json.bool(target, "division_access") || Json.bool(target, "divisizon_access"));
        JsonArray people = new JsonArray();
        for (JsonElement a : Json.arr(target, "access")) {
            JsonObject p = new JsonObject();
            p.addProperty("id", Json.str(a.getAsJsonObject(), "id"));
            p.addProperty("rights", Json.str(a.getAsJsonObject(), "rights"));
            people.add(p);
        }
        o.add("people", people);
        return Reply.ok(o);
    }

    private Reply postAccess(Req r) {
        JsonObject b = r.json();
        String id = Json.str(b, "id"), type = Json.str(b, "type");
        JsonObject target = accessTarget(id, type);
        if (target == null) return Reply.ok(fail("not_found", "Объект не найден"));
        JsonArray access = new JsonArray();
        for (JsonElement e : Json.arr(b, "people")) {
            JsonObject p = e.getAsJsonObject();
            if (Json.str(p, "id") == null) continue;
            JsonObject a = new JsonObject();
            a.addProperty("id", Json.str(p, "id"));
            a.addProperty("rights", Json.str(p, "rights") == null ? "read" : Json.str(p, "rights"));
            access.add(a);
        }
        target.add("access", access);
        boolean division = Json.bool(b, "division_access");
        if (store.orders.get(id) == target) {
            target.addProperty("divisizon_access", division);
            store.orders.touch(id);
        } else {
            target.addProperty("division_access", division);
            store.tasks.touch(id);
        }
        return Reply.ok(ok());
    }

    private Reply getShare(Req r) {
        String id = r.q("id");
        if (store.reports.get(id) == null) return Reply.status(404, fail("404", "Отчет не найден"));
        JsonObject s = store.share.has(id) ? store.share.getAsJsonObject(id) : new JsonObject();
        JsonObject o = new JsonObject();
        o.add("group_ids", Json.array(Json.strings(s.get("group_ids"))));
        o.add("user_ids", Json.array(Json.strings(s.get("user_ids"))));
        return Reply.ok(o);
    }

    private Reply postShare(Req r) {
        JsonObject b = r.json();
        String id = Json.str(b, "id");
        if (store.reports.get(id) == null) return Reply.status(404, fail("404", "Отчет не найден"));
        JsonObject s = new JsonObject();
        s.add("group_ids", Json.array(Json.strings(b.get("group_ids"))));
        s.add("user_ids", Json.array(Json.strings(b.get("user_ids"))));
        store.share.add(id, s);
        store.reports.touch(id);
        return Reply.ok(ok());
    }

    // ---------------------------------------------------------------- tasks

    private void history(JsonObject task, String personId, String title, String description) {
        JsonArray h = task.has("history") && task.get("history").isJsonArray() ? task.getAsJsonArray("history") : new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("person_id", personId);
        item.addProperty("date", now());
        item.addProperty("title", title);
        item.addProperty("description", description == null ? "" : description);
        h.add(item);
        task.add("history", h);
    }

    private String personName(String id) {
        JsonObject p = store.people.get(id);
        if (p == null) return id;
        String name = Json.str(p, "name");
        return name != null ? name : (Json.str(p, "firstname") + " " + Json.str(p, "lastname")).trim();
    }

    private JsonArray attachmentObjects(JsonElement ids, String base, String ownerId) {
        JsonArray out = new JsonArray();
        if (ids != null && ids.isJsonPrimitive()) {
            String s = ids.getAsString().trim();
            ids = s.startsWith("[") ? JsonParser.parseString(s) : null;
        }
        if (ids == null || !ids.isJsonArray()) return out;
        for (JsonElement e : ids.getAsJsonArray()) {
            String id = e.isJsonObject() ? Json.str(e.getAsJsonObject(), "id") : e.isJsonPrimitive() ? e.getAsString() : null;
            Store.Attachment a = id == null ? null : store.attachments.get(id);
            if (a == null) continue;
            JsonObject f = new JsonObject();
            f.addProperty("id", a.id);
            f.addProperty("url", base + "attachments/" + a.id);
            int dot = a.name.lastIndexOf('.');
            f.addProperty("name", dot >= 0 ? a.name.substring(0, dot) : a.name); // the app adds "." + type
            f.addProperty("type", dot >= 0 ? a.name.substring(dot + 1) : "");
            f.addProperty("size", a.bytes.length);
            f.addProperty("ownerId", ownerId);
            out.add(f);
        }
        return out;
    }

    private Reply createTask(Req r) {
        JsonObject b = r.json();
        String templateId = Json.str(b, "business_process_template_id");
        JsonObject template = null;
        for (JsonElement t : Json.arr(store.businessProcesses, "templates")) {
            if (templateId != null && templateId.equals(Json.str(t.getAsJsonObject(), "id"))) template = t.getAsJsonObject();
        }
        if (template == null) return Reply.ok(fail("not_found", "Шаблон бизнес-процесса не найден"));
        long outgoing = Json.num(b, "outgoing_id", 0);
        if (outgoing != 0) {
            for (JsonObject t : store.tasks.all()) {
                if (Json.num(t, "outgoing_id", 0) == outgoing && r.userId().equals(Json.str(t, "author"))) {
                    JsonObject o = ok();
                    o.add("task", t.deepCopy());
                    return Reply.ok(o);
                }
            }
        }
        JsonObject data = b.has("data") && b.get("data").isJsonObject() ? b.getAsJsonObject("data") : new JsonObject();
        String id = UUID.randomUUID().toString();
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        String title = Json.str(data, "title");
        t.addProperty("title", title == null || title.isEmpty() ? Json.str(template, "title") : title);
        t.addProperty("description", Json.str(data, "description") == null ? "" : Json.str(data, "description"));
        t.addProperty("author", r.userId());
        List<String> auditor = Json.strings(data.get("auditor"));
        if (!auditor.isEmpty()) t.addProperty("auditor", auditor.get(0));
        t.addProperty("business_process_template_id", templateId);
        if (template.has("type_id")) t.addProperty("business_process_type_id", Json.str(template, "type_id"));
        t.addProperty("number", String.valueOf(store.tasks.items.size() + store.closedTasks.size() + 1));
        t.addProperty("created_at", now());
        long deadline = seconds(Json.num(data, "deadline", 0));
        t.addProperty("deadline", deadline > 0 ? deadline : now() + 7 * 86400);
        t.addProperty("vip", false);
        List<String> assigner = Json.strings(data.get("assigner"));
        t.addProperty("type", assigner.isEmpty() ? "unassigned" : "inprogress");
        String importance = Json.str(data, "importance");
        t.addProperty("importance", importance == null ? "normal" : importance);
        t.addProperty("is_read", false);
        t.addProperty("requested_deadline_change", false);
        if (b.has("root_object") && b.get("root_object").isJsonObject()) t.add("root_object", b.get("root_object"));
        t.add("access", new JsonArray());
        t.addProperty("division_access", false);
        t.add("attachments", attachmentObjects(b.get("attachments"), r.base, id));
        JsonArray events = template.has("events") ? template.getAsJsonArray("events").deepCopy() : new JsonArray();
        t.add("events", events);
        t.add("notes", new JsonArray());
        t.add("history", new JsonArray());
        t.add("data", data.deepCopy());
        if (outgoing != 0) t.addProperty("outgoing_id", outgoing);
        history(t, r.userId(), "Задача создана", assigner.isEmpty() ? "" : "Исполнитель: " + personName(assigner.get(0)));
        store.tasks.put(t);
        JsonObject o = ok();
        o.add("task", t.deepCopy());
        return Reply.ok(o);
    }

    private JsonObject task(JsonObject body) {
        return store.tasks.get(Json.str(body, "task_id"));
    }

    private Reply noTask() {
        return Reply.ok(fail("not_found", "Задача не найдена"));
    }

    private void closeTask(JsonObject t) {
        String id = Json.str(t, "id");
        store.closedTasks.put(id, t);
        store.tasks.remove(id);
    }

    private Reply taskComplete(Req r) {
        JsonObject b = r.json();
        JsonObject t = task(b);
        if (t == null) return noTask();
        String eventId = Json.str(b, "event_id");
        JsonObject event = null;
        for (JsonElement e : Json.arr(t, "events")) {
            if (eventId != null && eventId.equals(Json.str(e.getAsJsonObject(), "event_id"))) event = e.getAsJsonObject();
        }
        if (event == null) return Reply.ok(fail("not_found", "Событие задачи не найдено"));
        JsonObject params = b.has("params") && b.get("params").isJsonObject() ? b.getAsJsonObject("params") : new JsonObject();
        String result = Json.str(params, "result");
        if (result == null) result = Json.str(params, "comment");
        history(t, r.userId(), Json.str(event, "title"), result);
        // An event marked "final": false (e.g. a comment) keeps the task open; others close it.
        if (!event.has("final") || Json.bool(event, "final")) closeTask(t);
        else store.tasks.touch(Json.str(t, "id"));
        return Reply.ok(ok());
    }

    private Reply taskRead(Req r) {
        JsonObject b = r.json();
        JsonObject t = task(b);
        if (t == null) return noTask();
        t.addProperty("is_read", true);
        store.tasks.touch(Json.str(t, "id"));
        return Reply.ok(ok());
    }

    private Reply taskForward(Req r) {
        JsonObject b = r.json();
        JsonObject t = task(b);
        if (t == null) return noTask();
        String assignee = Json.str(b, "assignee");
        if (assignee == null || store.people.get(assignee) == null) return Reply.ok(fail("not_found", "Сотрудник не найден"));
        history(t, r.userId(), "Переадресована: " + personName(assignee), Json.str(b, "comment"));
        t.addProperty("assignee", assignee);
        // The task is now someone else's: it leaves this list.
        if (!assignee.equals(r.userId())) closeTask(t);
        else store.tasks.touch(Json.str(t, "id"));
        return Reply.ok(ok());
    }

    private Reply taskDelegate(Req r) {
        JsonObject b = r.json();
        JsonObject t = task(b);
        if (t == null) return noTask();
        List<String> assignees = Json.strings(b.get("assignee"));
        if (assignees.isEmpty() || store.people.get(assignees.get(0)) == null) {
            return Reply.ok(fail("not_found", "Сотрудник не найден"));
        }
        long date = seconds(Json.num(b, "date", 0));
        if (date > 0) t.addProperty("deadline", date);
        t.addProperty("type", "inprogress");
        history(t, r.userId(), "Делегирована: " + personName(assignees.get(0)), Json.str(b, "comment"));
        store.tasks.touch(Json.str(t, "id"));
        return Reply.ok(ok());
    }

    private Reply taskDeadlineChange(Req r) {
        JsonObject b = r.json();
        JsonObject t = task(b);
        if (t == null) return noTask();
        String reasonId = Json.str(b, "reason"), reason = reasonId;
        for (JsonElement e : Json.arr(store.dictionaries, "deadline_change_request_reasons")) {
            if (reasonId != null && reasonId.equals(Json.str(e.getAsJsonObject(), "id"))) reason = Json.str(e.getAsJsonObject(), "title");
        }
        t.addProperty("requested_deadline_change", true);
        long date = seconds(Json.num(b, "date", 0));
        t.addProperty("requested_deadline", date);
        String comment = Json.str(b, "comment");
        history(t, r.userId(), "Запрошен перенос срока", (reason == null ? "" : reason)
                + (comment == null || comment.isEmpty() ? "" : ": " + comment));
        store.tasks.touch(Json.str(t, "id"));
        return Reply.ok(ok());
    }

    private Reply taskNotes(Req r) {
        JsonObject b = r.json();
        JsonObject t = task(b);
        if (t == null) return noTask();
        String me = r.userId();
        JsonArray notes = new JsonArray();
        long maxId = 0;
        for (JsonElement n : Json.arr(t, "notes")) maxId = Math.max(maxId, Json.num(n.getAsJsonObject(), "id", 0));
        for (JsonElement n : Json.arr(t, "notes")) {
            if (!me.equals(Json.str(n.getAsJsonObject(), "person"))) notes.add(n);
        }
        // The body is the whole list of the user's own notes: it replaces them.
        for (JsonElement e : Json.arr(b, "notes")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject note = new JsonObject();
            long id = Json.num(n, "id", 0);
            note.addProperty("id", id != 0 ? id : ++maxId);
            note.addProperty("text", Json.str(n, "text") == null ? "" : Json.str(n, "text"));
            if (Json.str(n, "result") != null) note.addProperty("result", Json.str(n, "result"));
            long date = seconds(Json.num(n, "date", 0));
            note.addProperty("date", date > 0 ? date : now());
            note.addProperty("person", me);
            notes.add(note);
        }
        t.add("notes", notes);
        store.tasks.touch(Json.str(t, "id"));
        return Reply.ok(ok());
    }

    // ---------------------------------------------------------------- orders

    private JsonObject orderPerson(String orderId, String personId, long deadline) {
        JsonObject p = new JsonObject();
        p.addProperty("id", UUID.randomUUID().toString());
        p.addProperty("person", personId);
        p.addProperty("status", "open");
        p.addProperty("description", "");
        p.addProperty("deadline", deadline);
        p.addProperty("text", "");
        p.add("custom_checkpoints", new JsonArray());
        p.add("history", new JsonArray());
        return p;
    }

    private Reply createOrder(Req r) {
        JsonObject b = r.json();
        String title = Json.str(b, "title");
        if (title == null || title.isEmpty()) return Reply.ok(fail("invalid_data", "Не указан заголовок"));
        String id = UUID.randomUUID().toString();
        long deadline = seconds(Json.num(b, "deadline", 0));
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", title);
        o.addProperty("description", Json.str(b, "description") == null ? "" : Json.str(b, "description"));
        int count = store.orders.items.size() + 1;
        o.addProperty("order_number", String.format("П-%04d", count));
        o.addProperty("created_at", now());
        o.addProperty("deadline", deadline);
        o.addProperty("importance", Json.str(b, "importance") == null ? "normal" : Json.str(b, "importance"));
        o.addProperty("status", "open");
        o.addProperty("author", Json.str(b, "author") == null ? r.userId() : Json.str(b, "author"));
        o.addProperty("allow_editing", Json.bool(b, "allow_editing"));
        JsonArray checkpoints = Json.arr(b, "custom_checkpoints");
        JsonArray assignees = new JsonArray();
        for (String p : Json.strings(b.get("assignees"))) {
            JsonObject a = orderPerson(id, p, deadline);
            JsonArray cps = new JsonArray();
            for (JsonElement c : checkpoints) {
                JsonObject cp = c.getAsJsonObject().deepCopy();
                if (!cp.has("id")) cp.addProperty("id", UUID.randomUUID().toString());
                cps.add(cp);
            }
            a.add("custom_checkpoints", cps);
            assignees.add(a);
        }
        JsonArray auditors = new JsonArray();
        for (String p : Json.strings(b.get("auditors"))) auditors.add(orderPerson(id, p, deadline));
        o.add("assignees", assignees);
        o.add("auditors", auditors);
        o.add("attachments", attachmentObjects(b.get("attachments"), r.base, id));
        o.addProperty("divisizon_access", false);
        o.add("access", new JsonArray());
        if (b.has("root_object") && b.get("root_object").isJsonObject()) o.add("root_object", b.get("root_object"));
        for (String k : new String[]{"checkpointsType", "check_start_date", "week_days", "notifications"}) {
            if (b.has(k)) o.add(k, b.get(k));
        }
        store.orders.put(o);
        JsonObject reply = ok();
        reply.add("order", o.deepCopy());
        return Reply.ok(reply);
    }

    private static String orderStatusFor(String update) {
        if ("accept".equals(update)) return "closed";
        if ("cancel".equals(update)) return "cancelled";
        return "open";
    }

    private JsonObject orderHistory(String personId, String status, String comment, long deadline) {
        JsonObject h = new JsonObject();
        h.addProperty("person", personId);
        h.addProperty("title", "accept".equals(status) ? "Принято" : "cancel".equals(status) ? "Отменено" : "Открыто");
        h.addProperty("description", comment == null ? "" : comment);
        h.addProperty("date", now());
        h.addProperty("deadline", deadline);
        return h;
    }

    private static void applyToPerson(JsonObject p, String newStatus, long deadline, JsonObject hist) {
        p.addProperty("status", newStatus);
        if (deadline > 0) p.addProperty("deadline", deadline);
        JsonArray h = p.has("history") && p.get("history").isJsonArray() ? p.getAsJsonArray("history") : new JsonArray();
        h.add(hist.deepCopy());
        p.add("history", h);
    }

    private Reply updateOrder(Req r) {
        JsonObject b = r.json();
        String orderId = Json.str(b, "order");
        JsonObject o = store.orders.get(orderId);
        if (o == null) return Reply.ok(fail("not_found", "Поручение не найдено"));
        String update = Json.str(b, "status");
        if (update == null) return Reply.ok(fail("invalid_data", "Не указан статус"));
        String newStatus = orderStatusFor(update);
        long deadline = seconds(Json.num(b, "deadline", 0));
        JsonObject hist = orderHistory(r.userId(), update, Json.str(b, "comment"), deadline);
        String assignee = Json.str(b, "assignee"), auditor = Json.str(b, "auditor");
        if (assignee != null || auditor != null) {
            String listKey = assignee != null ? "assignees" : "auditors";
            String who = assignee != null ? assignee : auditor;
            JsonObject person = null;
            for (JsonElement e : Json.arr(o, listKey)) {
                JsonObject p = e.getAsJsonObject();
                if (who.equals(Json.str(p, "person")) || who.equals(Json.str(p, "id"))) person = p;
            }
            if (person == null) return Reply.ok(fail("not_found", "Участник поручения не найден"));
            applyToPerson(person, newStatus, deadline, hist);
            // The order's own status follows its assignees.
            boolean allClosed = true, allCancelled = true;
            for (JsonElement e : Json.arr(o, "assignees")) {
                String s = Json.str(e.getAsJsonObject(), "status");
                allClosed &= "closed".equals(s) || "cancelled".equals(s);
                allCancelled &= "cancelled".equals(s);
            }
            if (Json.arr(o, "assignees").size() > 0) {
                o.addProperty("status", allCancelled ? "cancelled" : allClosed ? "closed" : "open");
            }
        } else {
            o.addProperty("status", newStatus);
            if (deadline > 0) o.addProperty("deadline", deadline);
            for (String listKey : new String[]{"assignees", "auditors"}) {
                for (JsonElement e : Json.arr(o, listKey)) applyToPerson(e.getAsJsonObject(), newStatus, deadline, hist);
            }
        }
        store.orders.touch(orderId);
        return Reply.ok(ok());
    }

    private Reply orderPeople(Req r) {
        JsonObject b = r.json();
        String orderId = Json.str(b, "order_id");
        JsonObject o = store.orders.get(orderId);
        JsonObject reply = new JsonObject();
        if (o == null) {
            reply.addProperty("success", false);
            return Reply.ok(reply);
        }
        for (String listKey : new String[]{"assignees", "auditors"}) {
            if (!b.has(listKey) || b.get(listKey).isJsonNull()) continue;
            Map<String, JsonObject> existing = new LinkedHashMap<>();
            for (JsonElement e : Json.arr(o, listKey)) existing.put(Json.str(e.getAsJsonObject(), "person"), e.getAsJsonObject());
            JsonArray list = new JsonArray();
            for (String p : Json.strings(b.get(listKey))) {
                list.add(existing.containsKey(p) ? existing.get(p) : orderPerson(orderId, p, Json.num(o, "deadline", 0)));
            }
            o.add(listKey, list);
        }
        store.orders.touch(orderId);
        reply.addProperty("success", true);
        return Reply.ok(reply);
    }

    // ---------------------------------------------------------------- notifications, reports

    private Reply createNotification(Req r) {
        JsonObject b = r.json();
        String title = Json.str(b, "title");
        if (title == null || title.isEmpty()) return Reply.ok(fail("invalid_data", "Не указан заголовок"));
        String id = UUID.randomUUID().toString();
        JsonObject n = new JsonObject();
        n.addProperty("id", id);
        n.addProperty("title", title);
        n.addProperty("description", Json.str(b, "description") == null ? "" : Json.str(b, "description"));
        long date = 0;
        try {
            date = seconds(Long.parseLong(String.valueOf(Json.str(b, "date")).trim()));
        } catch (NumberFormatException ignored) {
            // no date given: now
        }
        n.addProperty("date", date > 0 ? date : now());
        n.addProperty("importance", Json.str(b, "importance") == null ? "normal" : Json.str(b, "importance"));
        n.addProperty("read", false);
        n.addProperty("author", r.userId());
        n.addProperty("group_id", Json.str(b, "group_id") == null ? "" : Json.str(b, "group_id"));
        n.add("people", Json.array(Json.strings(b.get("people"))));
        n.add("divisions", Json.array(Json.strings(b.has("division") ? b.get("division") : b.get("divisions"))));
        n.add("groups", Json.array(Json.strings(b.get("groups"))));
        n.addProperty("notify_me", Json.bool(b, "notify_me"));
        n.add("attachments", attachmentObjects(b.get("attachments"), r.base, id));
        if (b.has("root_object") && b.get("root_object").isJsonObject()) n.add("root_object", b.get("root_object"));
        store.notifications.put(n);
        return Reply.ok(ok());
    }

    private Reply deleteNotifications(Req r) {
        JsonObject b = r.json();
        List<String> removed = new ArrayList<>();
        for (String id : Json.strings(b.get("notifications"))) {
            if (store.notifications.remove(id)) removed.add(id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        o.add("notifications_to_delete", Json.array(removed));
        return Reply.ok(o);
    }

    private Reply notificationRead(Req r) {
        JsonObject b = r.json();
        String id = Json.str(b, "id");
        JsonObject n = store.notifications.get(id);
        if (n == null) return Reply.ok(fail("not_found", "Уведомление не найдено"));
        boolean read = "read".equals(Json.str(b, "status"));
        n.addProperty("read", read);
        if (n.has("is_read")) n.addProperty("is_read", read);
        store.notifications.touch(id);
        return Reply.ok(ok());
    }

    private Reply reportRead(Req r) {
        JsonObject b = r.json();
        String id = Json.str(b, "id");
        JsonObject rep = store.reports.get(id);
        if (rep == null) return Reply.ok(fail("not_found", "Отчет не найден"));
        rep.addProperty("is_read", !"unread".equals(Json.str(b, "status")));
        store.reports.touch(id);
        return Reply.ok(ok());
    }

    // ---------------------------------------------------------------- teams

    private JsonObject member(JsonObject team, String userId) {
        for (JsonElement e : Json.arr(team, "members")) {
            if (userId != null && userId.equals(Json.str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean isAdmin(JsonObject team, String userId) {
        JsonObject m = member(team, userId);
        return m != null && "admin".equals(Json.str(m, "role"));
    }

    private Reply teams(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject t : store.teams.all()) {
            JsonObject m = member(t, r.userId());
            if (m == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", Json.str(t, "id"));
            o.addProperty("name", Json.str(t, "name"));
            o.addProperty("role", Json.str(m, "role"));
            o.addProperty("members_count", Json.arr(t, "members").size());
            out.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("teams", out);
        return Reply.ok(o);
    }

    private Reply teamMembers(Req r) {
        JsonObject t = store.teams.get(r.q("team"));
        JsonObject o = new JsonObject();
        if (t == null || member(t, r.userId()) == null) {
            o.add("error", Json.error("not_found", "Команда не найдена"));
            return Reply.ok(o);
        }
        o.add("people", Json.arr(t, "members").deepCopy());
        return Reply.ok(o);
    }

    private Reply teamInvite(Req r) {
        JsonObject t = store.teams.get(r.form.get("team"));
        String email = r.form.get("email");
        if (t == null) return Reply.ok(status(false, "not_found", "Команда не найдена"));
        if (!isAdmin(t, r.userId())) return Reply.ok(status(false, "forbidden", "Приглашать могут только администраторы"));
        if (email == null || !email.contains("@")) return Reply.ok(status(false, "invalid_email", "Неверный e-mail"));
        JsonObject u = store.userByLogin(email);
        String id = u != null ? Json.str(u, "id") : email;
        if (member(t, id) != null) return Reply.ok(status(false, "already_member", "Пользователь уже в команде"));
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("name", u != null ? Json.str(u, "name") : email);
        m.addProperty("email", email);
        m.addProperty("role", "invited");
        t.getAsJsonArray("members").add(m);
        store.teams.touch(Json.str(t, "id"));
        return Reply.ok(status(true, null, null));
    }

    private Reply teamDelete(Req r) {
        JsonObject t = store.teams.get(r.form.get("team"));
        String user = r.form.get("user");
        if (t == null) return Reply.ok(status(false, "not_found", "Команда не найдена"));
        JsonObject m = member(t, user);
        if (m == null) return Reply.ok(status(false, "not_found", "Участник не найден"));
        if (!r.userId().equals(user) && !isAdmin(t, r.userId())) {
            return Reply.ok(status(false, "forbidden", "Удалять участников могут только администраторы"));
        }
        t.getAsJsonArray("members").remove(m);
        store.teams.touch(Json.str(t, "id"));
        return Reply.ok(status(true, null, null));
    }

    private Reply teamRole(Req r) {
        JsonObject t = store.teams.get(r.q("team"));
        String role = r.q("role");
        if (t == null) return Reply.ok(status(false, "not_found", "Команда не найдена"));
        if (!isAdmin(t, r.userId())) return Reply.ok(status(false, "forbidden", "Менять роли могут только администраторы"));
        if (!"admin".equals(role) && !"user".equals(role)) return Reply.ok(status(false, "invalid_role", "Неверная роль"));
        JsonObject m = member(t, r.q("user"));
        if (m == null || "invited".equals(Json.str(m, "role"))) return Reply.ok(status(false, "not_found", "Участник не найден"));
        m.addProperty("role", role);
        store.teams.touch(Json.str(t, "id"));
        return Reply.ok(status(true, null, null));
    }

    private Reply teamInviteAnswer(Req r) {
        JsonObject t = store.teams.get(r.form.get("team"));
        String result = r.form.get("result");
        if (t == null) return Reply.ok(status(false, "not_found", "Команда не найдена"));
        JsonObject m = member(t, r.userId());
        if (m == null || !"invited".equals(Json.str(m, "role"))) return Reply.ok(status(false, "not_invited", "Приглашение не найдено"));
        if ("accept".equals(result)) m.addProperty("role", "user");
        else if ("decline".equals(result)) t.getAsJsonArray("members").remove(m);
        else return Reply.ok(status(false, "invalid_data", "Неверный ответ"));
        store.teams.touch(Json.str(t, "id"));
        return Reply.ok(status(true, null, null));
    }

    // ---------------------------------------------------------------- promo, feedback, attachments

    private Reply activatePromo(Req r) {
        String code = r.q("code");
        JsonObject promo = null;
        for (JsonObject p : store.promoCodes.all()) {
            if (code != null && code.trim().equalsIgnoreCase(Json.str(p, "code"))) promo = p;
        }
        JsonObject o = new JsonObject();
        if (promo == null) {
            o.add("error", Json.error("invalid_code", "Промокод не найден"));
            return Reply.ok(o);
        }
        if (Json.str(promo, "used_by") != null) {
            o.add("error", Json.error("code_used", "Промокод уже активирован"));
            return Reply.ok(o);
        }
        long date = now();
        String period = Json.str(promo, "period") == null ? "1m" : Json.str(promo, "period");
        promo.addProperty("used_by", r.userId());
        promo.addProperty("used_at", date);
        store.promoCodes.touch(Json.str(promo, "code"));
        int months = 0;
        try {
            months = Integer.parseInt(period.replaceAll("m.*", ""));
        } catch (NumberFormatException ignored) {
            // an unreadable period gives no months, as in the app
        }
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(date * 1000);
        c.add(Calendar.MONTH, months);
        JsonObject sub = new JsonObject();
        sub.addProperty("expires", c.getTimeInMillis() / 1000);
        sub.addProperty("type", "promo");
        r.user.add("subscription", sub);
        store.users.touch(r.userId());
        o.addProperty("date", date);
        o.addProperty("period", period);
        return Reply.ok(o);
    }

    private Reply feedback(Req r) {
        String text = r.q("text");
        if (text == null || text.trim().isEmpty()) return Reply.ok(status(false, "invalid_data", "Пустое сообщение"));
        JsonObject f = new JsonObject();
        f.addProperty("user", r.userId());
        f.addProperty("type", r.q("type"));
        f.addProperty("email", r.q("email"));
        f.addProperty("text", text);
        f.addProperty("date", now());
        JsonArray files = new JsonArray();
        if (r.contentType != null && r.contentType.startsWith("multipart/")) {
            for (Json.Part p : Json.multipart(r.body, r.contentType)) {
                if ("description".equals(p.name()) && p.filename() == null) {
                    f.addProperty("description", new String(p.body, StandardCharsets.UTF_8));
                } else {
                    JsonObject file = new JsonObject();
                    file.addProperty("name", p.filename() != null ? p.filename() : p.name());
                    file.addProperty("type", p.headers.get("content-type"));
                    file.addProperty("size", p.body.length);
                    files.add(file);
                }
            }
        }
        f.add("files", files);
        store.feedback.add(f);
        return Reply.ok(status(true, null, null));
    }

    private Reply upload(Req r) {
        JsonObject o = new JsonObject();
        String name = r.q("name");
        if (name == null || name.isEmpty() || r.body.length == 0) {
            o.add("error", Json.error("invalid_data", "Пустой файл"));
            return Reply.ok(o);
        }
        Store.Attachment a = new Store.Attachment();
        a.id = UUID.randomUUID().toString();
        a.name = name;
        a.mime = r.q("type") != null ? r.q("type") : r.contentType;
        a.modified = r.qLong("modified");
        a.bytes = r.body;
        store.attachments.put(a.id, a);
        o.addProperty("attachment_id", a.id);
        o.addProperty("url", r.base + "attachments/" + a.id);
        return Reply.ok(o);
    }

    private Reply downloadAttachment(Req r) {
        String id = r.path.substring("attachments/".length());
        Store.Attachment a = store.attachments.get(id);
        if (a == null) return Reply.status(404, fail("404", "Файл не найден"));
        Reply reply = new Reply();
        reply.raw = a.bytes;
        reply.rawType = a.mime == null || a.mime.isEmpty() ? "application/octet-stream" : a.mime;
        return reply;
    }
}
