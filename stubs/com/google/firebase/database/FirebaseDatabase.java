// Stand-in for the Firebase Realtime Database client, which no registry here serves and whose server can't
// be had. It holds the database as a JSON tree (a Realtime Database export) read from the file that the
// system property firebase.database.file names, by default stubs/database.json.
package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(path);
    }

    /**
     * The whole tree, read anew for each query.
     */
    static JSONObject read() {
        try {
            String file = System.getProperty("firebase.database.file", "stubs/database.json");
            return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
