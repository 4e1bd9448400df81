// Stand-in for the Google Sign-In API's result reader: a result intent that carries an account
// name signs that account in (kept under GoogleSignIn.KEY); any other result is a failure.
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.firebase.FirebaseApp;

public class Auth {

    public static final Auth GoogleSignInApi = new Auth();

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) return new GoogleSignInResult(null, "No account was chosen");
        FirebaseApp.store.edit().putString(GoogleSignIn.KEY, name).apply();
        return new GoogleSignInResult(new GoogleSignInAccount(name), null);
    }
}
