/*
 * Stand-in for Firebase Authentication's FirebaseUser, written for this project: the user that
 * the FirebaseAuth stand-in signs in, with a random id made at sign-in.
 */
package com.google.firebase.auth;

import android.net.Uri;

import java.util.UUID;

public class FirebaseUser {

    /** No provider serves a profile picture here, so a picture every device has stands in. */
    private static final String STAND_IN_PHOTO = "android.resource://android/drawable/sym_def_app_icon";

    private final String email;
    private final boolean anonymous;
    private final String uid = UUID.randomUUID().toString();

    FirebaseUser(String email, boolean anonymous) {
        this.email = email;
        this.anonymous = anonymous;
    }

    /** Null for an anonymous user. */
    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public String getUid() {
        return uid;
    }

    /** Null for an anonymous user. */
    public Uri getPhotoUrl() {
        return anonymous ? null : Uri.parse(STAND_IN_PHOTO);
    }
}
