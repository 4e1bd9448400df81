// Stand-in for Google Sign-In: the signed-in account's name is kept in FirebaseApp.store under KEY;
// signed out by default.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public class GoogleSignIn {

    public static final String KEY = "signin.account";

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context);
    }

    /** The kept account, or null when signed out. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = FirebaseApp.store.getString(KEY, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    /** The stand-in asks no consent: a kept account holds every scope. */
    public static boolean hasPermissions(GoogleSignInAccount account, String... scopes) {
        return account != null;
    }
}
