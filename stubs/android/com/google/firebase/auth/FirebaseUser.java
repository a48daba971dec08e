// Stand-in for Firebase Auth's FirebaseUser: a Google account, known by its e-mail.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class FirebaseUser {

    private final String email;

    FirebaseUser(String email) {
        this.email = email;
    }

    // Stable for the e-mail and usable as a database key: 32 hex digits.
    public String getUid() {
        // Derived from the e-mail here; real uids are assigned by the server.
        return UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getDisplayName() {
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(new UserInfo() {
            public String getProviderId() {
                return "google.com";
            }

            public String getEmail() {
                return email;
            }
        });
    }
}
