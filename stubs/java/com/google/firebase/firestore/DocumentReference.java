/*
 * Stand-in for a Firestore document: one JSON file (see FirebaseFirestore). get() reads it once;
 * a snapshot listener gets it on attach and again whenever the file changes. Results arrive on
 * the main thread.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

public class DocumentReference {

    static final long POLL_MILLIS = 500;
    private final File file;
    private final Handler main = new Handler(Looper.getMainLooper());

    DocumentReference(File file) {
        this.file = file;
    }

    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        try {
            source.setResult(DocumentSnapshot.read(file));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        Thread watcher = new Thread(() -> {
            long seen = Long.MIN_VALUE;
            while (!Thread.currentThread().isInterrupted()) {
                long modified = file.lastModified();
                if (modified != seen) {
                    seen = modified;
                    deliver(listener);
                }
                try {
                    Thread.sleep(POLL_MILLIS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "firestore-" + file.getName());
        watcher.setDaemon(true);
        watcher.start();
        return watcher::interrupt;
    }

    private void deliver(EventListener<DocumentSnapshot> listener) {
        try {
            DocumentSnapshot snapshot = DocumentSnapshot.read(file);
            main.post(() -> listener.onEvent(snapshot, null));
        } catch (Exception e) {
            main.post(() -> listener.onEvent(null, new FirebaseFirestoreException(e.toString())));
        }
    }
}
