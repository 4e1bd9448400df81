// Stand-in for a Realtime Database reference: a path in the local tree kept in FirebaseApp.store.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(path + "/" + child);
    }

    /**
     * Runs the transaction against the current value, stores the value it returns, then reports
     * completion later on the main thread.
     */
    public void runTransaction(Transaction.Handler handler) {
        MutableData data;
        synchronized (DatabaseReference.class) {
            Transaction.Result result = handler.doTransaction(new MutableData(FirebaseApp.store.getAll().get(path)));
            data = result.data;
            FirebaseApp.store.edit().putLong(path, ((Number) data.value).longValue()).apply();
        }
        new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(null, true, new DataSnapshot(data.value)));
    }
}
