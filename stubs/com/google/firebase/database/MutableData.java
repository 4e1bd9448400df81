// Stand-in for the Realtime Database's value inside a transaction.
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    /** Counts are stored as Long; Integer.class reads them as Integer. */
    public <T> T getValue(Class<T> type) {
        return type.cast(value instanceof Long && type == Integer.class ? ((Long) value).intValue() : value);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
