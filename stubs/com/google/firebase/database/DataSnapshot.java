// Stand-in for the Firebase Realtime Database client: a node of the JSON tree of FirebaseDatabase, null
// where the node is absent.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String name) {
        return new DataSnapshot(name, value instanceof JSONObject ? ((JSONObject) value).opt(name) : null);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof JSONObject) {
            Iterator<String> keys = ((JSONObject) value).keys();
            while (keys.hasNext()) {
                children.add(child(keys.next()));
            }
        }
        return children;
    }

    /**
     * Unlike the real client, which maps the data onto the given class, this stub only casts the
     * raw JSON value.
     */
    public <T> T getValue(Class<T> valueType) {
        return valueType.cast(value);
    }
}
