// Local stand-in for the app's own server (which can't be had): one versioned collection of JSON objects.
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects keyed by id. Every change stamps the object (or the deleted id) with the next value of the
 * shared version counter, so a list call can answer "what changed since version N".
 */
final class Coll {
    private final Store store;
    private final String idKey;
    final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, Long> versions = new LinkedHashMap<>();
    private final Map<String, Long> deleted = new LinkedHashMap<>();

    Coll(Store store, String idKey) {
        this.store = store;
        this.idKey = idKey;
    }

    void load(JsonArray array) {
        if (array == null) return;
        for (JsonElement e : array) {
            JsonObject o = e.getAsJsonObject();
            String id = Json.str(o, idKey);
            if (id == null) throw new IllegalArgumentException("object without \"" + idKey + "\": " + o);
            items.put(id, o);
            versions.put(id, store.version);
        }
    }

    JsonObject get(String id) {
        return id == null ? null : items.get(id);
    }

    /** Stores (or replaces) the object and stamps it with a new version. */
    void put(JsonObject o) {
        String id = Json.str(o, idKey);
        items.put(id, o);
        deleted.remove(id);
        versions.put(id, store.next());
    }

    /** Marks an object as changed after it was edited in place. */
    void touch(String id) {
        if (items.containsKey(id)) versions.put(id, store.next());
    }

    boolean remove(String id) {
        if (items.remove(id) == null) return false;
        versions.remove(id);
        deleted.put(id, store.next());
        return true;
    }

    /** Objects changed after {@code since}; everything for since <= 0. */
    JsonArray changedSince(long since) {
        JsonArray out = new JsonArray();
        for (Map.Entry<String, JsonObject> e : items.entrySet()) {
            if (since <= 0 || versions.get(e.getKey()) > since) out.add(e.getValue().deepCopy());
        }
        return out;
    }

    /** Ids deleted after {@code since}; none for a full list (since <= 0). */
    JsonArray deletedSince(long since) {
        JsonArray out = new JsonArray();
        if (since <= 0) return out;
        for (Map.Entry<String, Long> e : deleted.entrySet()) {
            if (e.getValue() > since) out.add(e.getKey());
        }
        return out;
    }

    List<JsonObject> all() {
        return new ArrayList<>(items.values());
    }
}
