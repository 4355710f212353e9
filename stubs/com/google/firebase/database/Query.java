// Stand-in for the Firebase Realtime Database client: walks its path in the JSON tree of FirebaseDatabase,
// keeps the children ordered by key, and only the one equal to equalTo's key when that is given.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Query {

    private final String path;
    private final String equalTo;
    private final Set<ValueEventListener> listeners = new HashSet<>();

    Query(String path, String equalTo) {
        this.path = path;
        this.equalTo = equalTo;
    }

    /**
     * Children always come ordered by key here, as the real client orders them when they have no priority.
     */
    public Query orderByKey() {
        return this;
    }

    public Query equalTo(String value) {
        return new Query(path, value);
    }

    /**
     * Hands the snapshot to the listener on the main thread, later, as the real client does, unless it was
     * removed by then.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onDataChange(snapshot());
                }
            }
        });
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private DataSnapshot snapshot() {
        Object node = FirebaseDatabase.read();
        for (String name : path.split("/")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(name) : null;
        }
        Map<String, Object> children = new TreeMap<>();
        if (node instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) node).keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (equalTo == null || key.equals(equalTo)) {
                    children.put(key, ((JSONObject) node).opt(key));
                }
            }
        }
        String key = path.substring(path.lastIndexOf('/') + 1);
        return new DataSnapshot(key, children.isEmpty() ? null : new JSONObject(children));
    }
}
