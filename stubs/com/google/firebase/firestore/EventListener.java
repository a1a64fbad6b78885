/* Part of the in-memory Firestore replacement (see FirebaseFirestore). */
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
