// Stand-in for the Realtime Database's DatabaseError (the in-memory tree reports none).
package com.google.firebase.database;

public class DatabaseError {

    public static final int NETWORK_ERROR = -24;
    private final int code;

    private DatabaseError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + code);
    }
}
