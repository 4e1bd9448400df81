// Stand-in for Realtime Database transactions: the handler and its result.
package com.google.firebase.database;

public class Transaction {

    public interface Handler {
        void onComplete(DatabaseError error, boolean committed, DataSnapshot snapshot);

        Result doTransaction(MutableData data);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    /** Success: the data is to be stored. */
    public static Result success(MutableData data) {
        return new Result(data);
    }
}
