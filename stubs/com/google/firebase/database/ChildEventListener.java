// Stand-in for Firebase's realtime database child listener, which no registry serves.
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);
}
