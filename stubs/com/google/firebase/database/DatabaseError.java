// Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase.kt). The in-memory
// tree has no security rules, so no listener is cancelled with one.
package com.google.firebase.database;

public final class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
