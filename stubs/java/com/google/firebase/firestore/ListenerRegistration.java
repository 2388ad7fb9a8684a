/* Stand-in for Firestore's listener handle: remove() stops the file watch. */
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
