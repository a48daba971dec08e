// Stand-in for the Realtime Database's Query: the listeners of a location in the in-memory tree.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(getRef(), FirebaseDatabase.get(path));
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(this, listener, true);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(this, listener, false);
        return listener;
    }

    /**
     * Removes the listener from every location it was added at, not only from this query, unlike
     * the Realtime Database.
     */
    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(listener, true);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(listener, false);
    }
}
