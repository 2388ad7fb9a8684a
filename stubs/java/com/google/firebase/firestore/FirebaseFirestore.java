/*
 * Stand-in for Cloud Firestore, which no registry here serves. Documents are JSON files on this
 * machine: <dir>/<collection>/<document>.json, where <dir> is the system property
 * "firestore.dir" (default stubs/firestore).
 */
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    final File root;

    private FirebaseFirestore(File root) {
        this.root = root;
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore(new File(System.getProperty("firestore.dir", "stubs/firestore")));
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(new File(root, path));
    }
}
