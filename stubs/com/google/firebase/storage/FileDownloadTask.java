/*
 * Stand-in for Firebase Storage's FileDownloadTask, written for this project: wraps the already
 * completed play-services Task of a download (see StorageReference.getFile) and exposes the one
 * call the code starts its listener chain with; the rest of the chain is the real Task API.
 */
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FileDownloadTask {

    /** What a finished download reports (nothing is read from it here). */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    private final Task<TaskSnapshot> task;

    FileDownloadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        return task.addOnSuccessListener(listener);
    }
}
