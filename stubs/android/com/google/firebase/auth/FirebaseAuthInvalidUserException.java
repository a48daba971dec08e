// Stand-in for Firebase Auth's FirebaseAuthInvalidUserException (e.g. a disabled account).
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidUserException extends FirebaseException {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
