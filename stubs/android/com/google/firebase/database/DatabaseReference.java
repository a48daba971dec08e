// Stand-in for the Realtime Database's DatabaseReference: a path in the in-memory tree.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPush;

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        for (String key : pathString.split("/")) if (!key.isEmpty()) child.add(key);
        return new DatabaseReference(child);
    }

    // Keys sort in creation order: a microsecond count in 10 characters of an ASCII-ordered alphabet.
    public DatabaseReference push() {
        // Keys are 10 characters here; real push ids have 20, with 12 random characters after the
        // timestamp.
        long t = lastPush = Math.max(lastPush + 1, System.currentTimeMillis() * 1000);
        char[] key = new char[10];
        for (int i = 9; i >= 0; i--, t >>= 6) key[i] = PUSH_CHARS.charAt((int) (t & 63));
        return child(new String(key));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        FirebaseDatabase.write(Collections.singletonMap(path, FirebaseDatabase.toTree(value)));
        // Already complete here; the real task finishes when the server confirms the write.
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> updates = new LinkedHashMap<>();
        for (Map.Entry<String, Object> u : update.entrySet()) updates.put(child(u.getKey()).path, FirebaseDatabase.toTree(u.getValue()));
        FirebaseDatabase.write(updates);
        return Tasks.forResult(null);
    }

    public void runTransaction(final Transaction.Handler handler) {
        FirebaseDatabase.post(() -> {
            Transaction.Result result = handler.doTransaction(new MutableData(FirebaseDatabase.get(path)));
            FirebaseDatabase.write(Collections.singletonMap(path, result.data.value));
            final DataSnapshot snapshot = new DataSnapshot(this, FirebaseDatabase.get(path));
            FirebaseDatabase.post(() -> handler.onComplete(null, true, snapshot));
        });
    }
}
