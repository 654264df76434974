/*
 * Stand-in for Firebase Authentication's FirebaseAuth, written for this project: a plain stand-in
 * of the sign-in service with no real provider behind it. One instance per process keeps the
 * signed-in user in memory; sign-ins hand back completed play-services tasks.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(null, true);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    /** Accepts any address containing "@" with a non-empty password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@")) {
            return Tasks.forException(new Exception("The email address is badly formatted."));
        }
        if (password == null || password.isEmpty()) {
            return Tasks.forException(new Exception("The password is empty."));
        }
        currentUser = new FirebaseUser(email, false);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public void signOut() {
        currentUser = null;
    }
}
