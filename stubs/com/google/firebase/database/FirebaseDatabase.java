// Stand-in for the Realtime Database: a local tree of counts by path, kept in FirebaseApp.store
// under keys "db/<path>".
package com.google.firebase.database;

public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference("db");
    }
}
