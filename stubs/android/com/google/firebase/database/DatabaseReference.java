// Stand-in for the Firebase Realtime Database: a path into the tree; reads answer on the main
// thread, as the real client does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String childPath) {
        return new DatabaseReference(database, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any exception, even one thrown by onDataChange itself, is passed to onCancelled,
                // unlike Firebase, which reports only a failed read there.
                try {
                    listener.onDataChange(new DataSnapshot(find(database.root(), path)));
                } catch (Exception e) {
                    listener.onCancelled(new DatabaseError(e.getMessage()));
                }
            }
        });
    }

    static Object find(Object node, String path) {
        for (String name : path.split("/")) {
            if (name.isEmpty())
                continue;
            node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
        }
        return node;
    }
}
