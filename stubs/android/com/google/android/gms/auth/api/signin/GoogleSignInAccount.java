/** Stand-in for a signed-in Google account; its id token is its e-mail, which the Firebase Auth stand-in reads. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    /**
     * Real accounts give a signed token here, not the e-mail.
     */
    public String getIdToken() {
        return email;
    }
}
