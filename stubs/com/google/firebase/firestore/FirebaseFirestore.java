/*
 * Replacement for Cloud Firestore's Android client, which isn't served here and whose server can't be
 * had: an in-memory document store with queries and snapshot listeners, holding only the members that
 * the app and firebase-ui-firestore call. Its data lives as long as the process.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Registration> listeners = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        // Needs no FirebaseApp; Firestore's getInstance throws when the default app is not
        // initialized.
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, name -> new LinkedHashMap<>());
    }

    /** After a write: every listener looks again, and hears of it if what it sees has changed. */
    void changed() {
        for (Registration registration : new ArrayList<>(listeners)) {
            registration.check();
        }
    }

    ListenerRegistration listen(Registration registration) {
        listeners.add(registration);
        registration.check();
        return registration;
    }

    abstract class Registration implements ListenerRegistration {
        private boolean removed;

        abstract void check();

        void deliver(Runnable event) {
            mainThread.post(() -> {
                if (!removed) {
                    event.run();
                }
            });
        }

        @Override
        public void remove() {
            removed = true;
            listeners.remove(this);
        }
    }
}
