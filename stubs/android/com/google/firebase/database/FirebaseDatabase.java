// Stand-in for the Firebase Realtime Database entry point: one in-memory tree for the process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Exclude.class) != null;
        }

        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();
    // Maps (TreeMap, keys in order), String, Long, Double, Boolean; never changed in place.
    private static Object root;
    private static final List<Listen> listens = new ArrayList<>();

    private static class Listen {
        final DatabaseReference ref;
        final Object listener;
        final boolean value;
        Object last;

        Listen(DatabaseReference ref, Object listener, boolean value) {
            this.ref = ref;
            this.listener = listener;
            this.value = value;
        }
    }

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static Object toTree(Object value) {
        return tree(gson.toJsonTree(value));
    }

    private static Object tree(JsonElement e) {
        if (e.isJsonObject()) {
            // TreeMap orders keys as plain strings, so "10" sorts before "9", unlike the Realtime
            // Database, which puts keys that parse as 32-bit integers first in numeric order; this
            // order sets child iteration and the previous-child name in child events.
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
                Object v = tree(c.getValue());
                if (v != null) map.put(c.getKey(), v);
            }
            return map.isEmpty() ? null : map;
        }
        // A JSON array gives null here, so lists are not stored in this stub, unlike the Realtime
        // Database, which stores a list as children keyed by index.
        if (!e.isJsonPrimitive()) return null;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isString()) return p.getAsString();
        String n = p.getAsString();
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : Double.valueOf(n);
    }

    static <T> T toClass(Object tree, Class<T> type) {
        return tree == null ? null : gson.fromJson(gson.toJsonTree(tree), type);
    }

    static Object get(List<String> path) {
        Object node = root;
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static void write(Map<List<String>, Object> updates) {
        for (Map.Entry<List<String>, Object> u : updates.entrySet()) root = put(root, u.getKey(), 0, u.getValue());
        for (Listen x : new ArrayList<>(listens)) {
            Object now = get(x.ref.path);
            if (!Objects.equals(now, x.last)) deliver(x, x.last, now);
        }
    }

    static void listen(Query query, Object listener, boolean value) {
        Listen x = new Listen(query.getRef(), listener, value);
        listens.add(x);
        deliver(x, null, get(x.ref.path));
    }

    static void unlisten(Object listener, boolean value) {
        for (Listen x : new ArrayList<>(listens)) if (x.listener == listener && x.value == value) listens.remove(x);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final Listen x, Object old, Object now) {
        x.last = now;
        if (x.value) {
            final DataSnapshot s = new DataSnapshot(x.ref, now);
            post(x, () -> ((ValueEventListener) x.listener).onDataChange(s));
            return;
        }
        final ChildEventListener l = (ChildEventListener) x.listener;
        Map<String, Object> was = old instanceof Map ? (Map<String, Object>) old : Collections.<String, Object>emptyMap();
        Map<String, Object> is = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
        for (Map.Entry<String, Object> c : was.entrySet()) {
            if (is.containsKey(c.getKey())) continue;
            final DataSnapshot s = new DataSnapshot(x.ref.child(c.getKey()), c.getValue());
            post(x, () -> l.onChildRemoved(s));
        }
        String prev = null;
        for (Map.Entry<String, Object> c : is.entrySet()) {
            final DataSnapshot s = new DataSnapshot(x.ref.child(c.getKey()), c.getValue());
            final String p = prev;
            if (!was.containsKey(c.getKey())) post(x, () -> l.onChildAdded(s, p));
            else if (!was.get(c.getKey()).equals(c.getValue())) post(x, () -> l.onChildChanged(s, p));
            prev = c.getKey();
        }
    }

    private static void post(final Listen x, final Runnable r) {
        post(() -> {
            if (listens.contains(x)) r.run();
        });
    }
}
