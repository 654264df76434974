/*
 * Stand-in for Firebase Storage's FirebaseStorage, written for this project: a working
 * replacement that keeps every stored object as a file under one local folder, the
 * "firebase-storage" folder in java.io.tmpdir, or the folder named by the system property
 * firebase.storage.root (read when getInstance() first creates the instance).
 */
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            String path = System.getProperty("firebase.storage.root");
            instance = new FirebaseStorage(path != null
                    ? new File(path)
                    : new File(System.getProperty("java.io.tmpdir"), "firebase-storage"));
        }
        return instance;
    }

    /** The root of the store. */
    public StorageReference getReference() {
        return new StorageReference(root, "");
    }

    /** "gs://<bucket>/<path>": the bucket is this store's root, the path (if any) a child of it. */
    public StorageReference getReferenceFromUrl(String url) {
        String rest = url.startsWith("gs://") ? url.substring("gs://".length()) : url;
        int slash = rest.indexOf('/');
        return getReference().child(slash < 0 ? "" : rest.substring(slash + 1));
    }
}
