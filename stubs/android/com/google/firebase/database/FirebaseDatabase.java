// Stand-in for the Firebase Realtime Database: the tree is the JSON file that the system
// property "firebase.database.file" names (an empty tree when it is unset).
package com.google.firebase.database;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    JSONObject root() throws Exception {
        String file = System.getProperty("firebase.database.file");
        if (file == null)
            return new JSONObject();
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }
}
