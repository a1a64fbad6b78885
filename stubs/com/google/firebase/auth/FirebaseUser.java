/* Part of the Firebase Authentication stand-in (see FirebaseAuth): the one local user. */
package com.google.firebase.auth;

public class FirebaseUser {
    public static final String LOCAL_UID = "local-user";

    public String getUid() {
        // The same uid always; real users each have their own.
        return LOCAL_UID;
    }
}
