/*
 * Stand-in for Firebase Authentication, a sign-in service that isn't rebuilt here: one local user is
 * always signed in, with the uid FirebaseUser.LOCAL_UID.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private final FirebaseUser currentUser = new FirebaseUser();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        // Never null here; Firebase gives null when no one is signed in.
        return currentUser;
    }
}
