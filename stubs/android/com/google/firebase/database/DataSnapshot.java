// Stand-in for the Firebase Realtime Database: one node of the JSON tree as read.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object node; // JSONObject, a leaf value, or null where nothing is stored

    DataSnapshot(Object node) {
        this.node = node;
    }

    /** A leaf's value, a map for an object node, null where nothing is stored. */
    public Object getValue() {
        if (node instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (DataSnapshot child : getChildren())
                map.put(child.key, child.getValue());
            return map;
        }
        return node;
    }

    private String key;

    public DataSnapshot child(String path) {
        return new DataSnapshot(DatabaseReference.find(node, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String name = keys.next();
                DataSnapshot child = new DataSnapshot(object.opt(name));
                child.key = name;
                children.add(child);
            }
        }
        return children;
    }
}
