// Stand-in for Firebase's realtime database reference, which no registry serves (see
// FirebaseDatabase). A new child is announced on the main thread, as Firebase announces it.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    private static long lastPushTime;

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            lastPushTime = Math.max(lastPushTime + 1, System.currentTimeMillis());
            return child(String.format("-%016d", lastPushTime));
        }
    }

    public void setValue(Object value) {
        final DataSnapshot snapshot = new DataSnapshot(getKey(), value);
        final List<ChildEventListener> heard;
        synchronized (database) {
            if (database.values.put(path, value) != null) {
                return;
            }
            heard = new ArrayList<>(database.listenersOf(path.substring(0, path.lastIndexOf('/'))));
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            for (ChildEventListener listener : heard) {
                listener.onChildAdded(snapshot, null);
            }
        });
    }
}
