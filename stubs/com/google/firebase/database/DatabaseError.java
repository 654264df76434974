// Stand-in for the Firebase Realtime Database client, written for this project: an error report.
// The in-process database never fails, so none is handed out; the callers only read the message.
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
