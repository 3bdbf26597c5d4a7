// Part of the small working replacement of the Firebase Realtime Database: a path in the JSON
// tree of the file named by the system property "firebase.database.file".
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DatabaseReference {
    private final String path;
    private final List<ChildEventListener> listeners = new ArrayList<>();

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * Reads the tree and, once this call has returned, hands each child at the path to the
     * listener on the main thread, in key order, until it is removed; a missing file or path goes
     * to onCancelled.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!listeners.contains(listener)) {
                return;
            }
            JSONObject node;
            try {
                String file = System.getProperty(FirebaseDatabase.FILE_PROPERTY);
                if (file == null) {
                    throw new IllegalStateException("No database file: set " + FirebaseDatabase.FILE_PROPERTY);
                }
                node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
                for (String key : path.split("/")) {
                    if (!key.isEmpty()) {
                        node = node.getJSONObject(key);
                    }
                }
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError("Can't read " + path + ": " + e.getMessage()));
                return;
            }
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = node.keys(); it.hasNext(); ) {
                keys.add(it.next());
            }
            Collections.sort(keys);
            String previous = null;
            for (String key : keys) {
                listener.onChildAdded(new DataSnapshot(key, node.opt(key)), previous);
                previous = key;
            }
        });
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        listeners.remove(listener);
    }
}
