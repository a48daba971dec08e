// Stand-in for the Realtime Database's DataSnapshot: a location's value at one moment.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.toClass(value, valueType);
    }

    /**
     * Children follow the stored map's own iteration order, unlike Firebase, which orders them by
     * key.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> c : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot(ref.child((String) c.getKey()), c.getValue()));
        }
        return children;
    }
}
