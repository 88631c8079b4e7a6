// Stand-in for the Firebase Realtime Database (not served by Maven Central): called members only.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
