/*
 * Stand-in for Firebase Authentication's AuthResult, written for this project: the result of a
 * successful sign-in through the FirebaseAuth stand-in.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
