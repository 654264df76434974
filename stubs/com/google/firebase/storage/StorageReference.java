/*
 * Stand-in for Firebase Storage's StorageReference, written for this project: names one object
 * (a file under the local store's root folder). Uploads and downloads copy the bytes at once in
 * the calling thread and hand back completed play-services tasks, whose listeners the tasks
 * library then runs on the main thread.
 */
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    /** A reference below this one; the path may hold several "/"-separated parts. */
    public StorageReference child(String childPath) {
        String trimmed = childPath;
        while (trimmed.startsWith("/")) {
            trimmed = trimmed.substring(1);
        }
        if (trimmed.isEmpty()) {
            return this;
        }
        return new StorageReference(root, path.isEmpty() ? trimmed : path + "/" + trimmed);
    }

    /** Stores the bytes of a file: or content: URI as this object. */
    public UploadTask putFile(Uri uri) {
        try {
            InputStream in;
            if ("file".equals(uri.getScheme())) {
                in = new FileInputStream(uri.getPath());
            } else {
                in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri);
            }
            File target = objectFile();
            target.getParentFile().mkdirs();
            copy(in, new FileOutputStream(target));
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    /** The object's file URI, or a failed task when no such object is stored. */
    public Task<Uri> getDownloadUrl() {
        File file = objectFile();
        if (!file.isFile()) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(Uri.fromFile(file));
    }

    /** Copies the object into the given file; fails when no such object is stored. */
    public FileDownloadTask getFile(File destination) {
        File file = objectFile();
        try {
            if (!file.isFile()) {
                throw notFound();
            }
            copy(new FileInputStream(file), new FileOutputStream(destination));
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(e));
        }
    }

    private File objectFile() {
        return new File(root, path);
    }

    private FileNotFoundException notFound() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
