// Stand-in for Firebase's realtime database query, which no registry serves (see FirebaseDatabase).
package com.google.firebase.database;

/**
 * Attaching replays no existing children here, unlike Firebase, which reports them.
 */
public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (database) {
            database.listenersOf(path).add(listener);
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (database) {
            database.listenersOf(path).remove(listener);
        }
    }
}
