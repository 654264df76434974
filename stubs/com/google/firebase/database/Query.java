// Stand-in for the Firebase Realtime Database client, written for this project: a path in the
// in-process tree (see FirebaseDatabase), read with children either by key or by value.
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final String[] path;
    final boolean byValue;

    Query(FirebaseDatabase database, String[] path, boolean byValue) {
        this.database = database;
        this.path = path;
        this.byValue = byValue;
    }

    public Query orderByValue() {
        return new Query(database, path, true);
    }

    /** Calls the listener now with the data here, and again after every change of that data. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener);
        return listener;
    }

    /** No more calls to this listener. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    String lastSegment() {
        return path.length == 0 ? null : path[path.length - 1];
    }
}
