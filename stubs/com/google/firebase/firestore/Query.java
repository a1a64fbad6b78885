/* Part of the in-memory Firestore replacement (see FirebaseFirestore). */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collection;
    private final Map<String, Object> equalTo = new HashMap<>();
    private String orderField;
    private Direction direction;
    private long limit = Long.MAX_VALUE;

    Query(FirebaseFirestore firestore, String collection) {
        this.firestore = firestore;
        this.collection = collection;
    }

    private Query copy() {
        Query query = new Query(firestore, collection);
        query.equalTo.putAll(equalTo);
        query.orderField = orderField;
        query.direction = direction;
        query.limit = limit;
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Query query = copy();
        query.equalTo.put(field, value);
        return query;
    }

    public Query orderBy(String field, Direction direction) {
        Query query = copy();
        query.orderField = field;
        query.direction = direction;
        return query;
    }

    /**
     * Firestore rejects a non-positive limit here; this stub accepts it, so zero gives no
     * documents and a negative value makes run throw.
     */
    public Query limit(long limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /** Filters, then orders (leaving out documents without the order field), then limits, as Firestore does. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<QueryDocumentSnapshot> run() {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(collection).entrySet()) {
            Map<String, Object> data = document.getValue();
            boolean matches = orderField == null || data.get(orderField) != null;
            for (Map.Entry<String, Object> filter : equalTo.entrySet()) {
                matches &= Objects.equals(filter.getValue(), data.get(filter.getKey()));
            }
            if (matches) {
                result.add(new QueryDocumentSnapshot(document.getKey(), new HashMap<>(data)));
            }
        }
        if (orderField != null) {
            // Ties keep their earlier order, where Firestore breaks them by document ID; mixed
            // value types throw ClassCastException here instead of following Firestore's ordering
            // of types.
            Comparator<DocumentSnapshot> order = (a, b) -> ((Comparable) a.data.get(orderField)).compareTo(b.data.get(orderField));
            result.sort(direction == Direction.DESCENDING ? order.reversed() : order);
        }
        return new ArrayList<>(result.subList(0, (int) Math.min(limit, result.size())));
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(new QuerySnapshot(Collections.emptyList(), run()));
    }

    public ListenerRegistration addSnapshotListener(MetadataChanges metadataChanges, EventListener<QuerySnapshot> listener) {
        return firestore.listen(firestore.new Registration() {
            private List<QueryDocumentSnapshot> last;

            @Override
            void check() {
                List<QueryDocumentSnapshot> now = run();
                QuerySnapshot snapshot = new QuerySnapshot(last == null ? Collections.emptyList() : last, now);
                if (last == null || !snapshot.getDocumentChanges(metadataChanges).isEmpty()) {
                    last = now;
                    deliver(() -> listener.onEvent(snapshot, null));
                }
            }
        });
    }
}
