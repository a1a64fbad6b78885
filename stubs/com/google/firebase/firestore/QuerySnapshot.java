/* Part of the in-memory Firestore replacement (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuerySnapshot {
    private final List<QueryDocumentSnapshot> documents;
    private final List<DocumentChange> changes = new ArrayList<>();

    /** The changes, applied one after the other, take the previous result to this one. */
    QuerySnapshot(List<QueryDocumentSnapshot> previous, List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
        Map<String, DocumentSnapshot> before = new HashMap<>();
        List<String> ids = new ArrayList<>();
        for (QueryDocumentSnapshot document : previous) {
            before.put(document.getId(), document);
            ids.add(document.getId());
        }
        List<String> after = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            after.add(document.getId());
        }
        for (QueryDocumentSnapshot document : previous) {
            if (!after.contains(document.getId())) {
                changes.add(new DocumentChange(DocumentChange.Type.REMOVED, document, ids.indexOf(document.getId()), -1));
                ids.remove(document.getId());
            }
        }
        for (int i = 0; i < documents.size(); i++) {
            QueryDocumentSnapshot document = documents.get(i);
            int old = ids.indexOf(document.getId());
            if (old == i && before.get(document.getId()).data.equals(document.data)) {
                continue;
            }
            if (old >= 0) {
                ids.remove(old);
            }
            ids.add(i, document.getId());
            changes.add(new DocumentChange(old < 0 ? DocumentChange.Type.ADDED : DocumentChange.Type.MODIFIED, document, old, i));
        }
    }

    public int size() {
        return documents.size();
    }

    /**
     * The argument is ignored: with INCLUDE, Firestore would also report changes that touch only
     * metadata, which this stub never produces.
     */
    public List<DocumentChange> getDocumentChanges(MetadataChanges metadataChanges) {
        return changes;
    }
}
