// Stand-in for Firebase's FirebaseNetworkException.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
