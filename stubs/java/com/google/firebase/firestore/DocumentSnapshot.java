/* Stand-in for a Firestore document snapshot, read from a JSON file (see FirebaseFirestore). */
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DocumentSnapshot {

    private final JSONObject data;

    private DocumentSnapshot(JSONObject data) {
        this.data = data;
    }

    static DocumentSnapshot read(File file) throws Exception {
        if (!file.isFile()) return new DocumentSnapshot(null);
        return new DocumentSnapshot(new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
    }

    public boolean exists() {
        return data != null;
    }

    public String getString(String field) {
        return data == null || data.isNull(field) ? null : data.optString(field, null);
    }
}
