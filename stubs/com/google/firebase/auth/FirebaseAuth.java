// Stand-in for Firebase Auth: one anonymous user whose id is kept in FirebaseApp.store.
package com.google.firebase.auth;

import java.util.UUID;

import com.google.firebase.FirebaseApp;
import com.google.android.gms.tasks.Task;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    /** The current user, or null before the first anonymous sign-in. */
    public FirebaseUser getCurrentUser() {
        String uid = FirebaseApp.store.getString("auth.uid", null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    /** Anonymous sign-in: makes the user's id on first use and keeps it. */
    public Task<AuthResult> signInAnonymously() {
        if (getCurrentUser() == null) FirebaseApp.store.edit().putString("auth.uid", UUID.randomUUID().toString()).apply();
        return new Task<>(new AuthResult(getCurrentUser()), null);
    }
}
