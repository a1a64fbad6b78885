/* Part of the in-memory Firestore replacement (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    private DocumentSnapshot snapshot() {
        Map<String, Object> data = firestore.documents(collection).get(id);
        return new DocumentSnapshot(id, data == null ? null : new HashMap<>(data));
    }

    /**
     * The task here is finished before it is returned; Firestore's client completes it
     * asynchronously.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(snapshot());
    }

    /** Writes the whole document, as one would in the console. */
    public Task<Void> set(Map<String, Object> data) {
        firestore.documents(collection).put(id, new HashMap<>(data));
        firestore.changed();
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value) {
        return update(Collections.singletonMap(field, value));
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> document = firestore.documents(collection).get(id);
        if (document == null) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + collection + "/" + id));
        }
        for (Map.Entry<String, Object> field : data.entrySet()) {
            Object value = field.getValue();
            if (value instanceof FieldValue) {
                Object old = document.get(field.getKey());
                // An increment is always stored as a long here, so a double field loses its
                // fraction, while Firestore keeps a double when either operand is one.
                value = (old instanceof Number ? ((Number) old).longValue() : 0) + ((FieldValue) value).increment;
            }
            document.put(field.getKey(), value);
        }
        firestore.changed();
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.listen(firestore.new Registration() {
            private DocumentSnapshot last;

            @Override
            void check() {
                DocumentSnapshot now = snapshot();
                if (last == null || !Objects.equals(last.data, now.data)) {
                    last = now;
                    deliver(() -> listener.onEvent(now, null));
                }
            }
        });
    }
}
