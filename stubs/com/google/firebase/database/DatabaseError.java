// Stand-in for the Realtime Database's error type; the local database never fails, so none is made.
package com.google.firebase.database;

public class DatabaseError {
}
