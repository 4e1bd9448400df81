// Stand-in for a Firebase Auth user: the kept anonymous id and the account linked to it.
package com.google.firebase.auth;

import com.google.firebase.FirebaseApp;
import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Display name: the linked account's name, or null. */
    public String getDisplayName() {
        return FirebaseApp.store.getString("auth.linked", null);
    }

    /** E-mail: the linked account's name (an account's name is its address), or null. */
    public String getEmail() {
        return FirebaseApp.store.getString("auth.linked", null);
    }

    /** Links the credential's account; a user can be linked once. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (FirebaseApp.store.contains("auth.linked")) {
            return new Task<>(null, new IllegalStateException("User has already been linked"));
        }
        FirebaseApp.store.edit().putString("auth.linked", credential.idToken).apply();
        return new Task<>(new AuthResult(this), null);
    }
}
