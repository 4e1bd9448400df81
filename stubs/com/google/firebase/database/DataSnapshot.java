// Stand-in for the Realtime Database's snapshot: the value a transaction left.
package com.google.firebase.database;

public class DataSnapshot {

    final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }
}
