// Stand-in for the Firebase Realtime Database client: the error type of ValueEventListener.onCancelled,
// which this stand-in never calls.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
