/*
 * Stand-in for Firebase Storage's UploadTask, written for this project: wraps the already
 * completed play-services Task of an upload (see StorageReference.putFile) and exposes the one
 * call the code starts its listener chain with; the rest of the chain is the real Task API.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class UploadTask {

    /** What a finished upload reports (nothing is read from it here). */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    private final Task<TaskSnapshot> task;

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        return task.addOnFailureListener(listener);
    }
}
