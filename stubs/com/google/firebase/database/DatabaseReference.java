// Stand-in for the Firebase Realtime Database client: a slash-separated path in the JSON tree of
// FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null);
    }
}
