// Stand-in for the Google Sign-In API's result reader: a result intent that carries an account
// name signs that account in (kept under GoogleSignIn.KEY); any other result is a failure.
package com.google.android.gms.auth.api;

import android.accounts.AccountManager;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.google.android.gms.auth.api.signin.SignInResultHolder;
import com.google.firebase.Bootstrap;

public class Auth {

    public static final Auth signInApi = new Auth();

    public SignInResultHolder getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null) return new SignInResultHolder(null, "No account was chosen");
        Bootstrap.store.edit().putString(GoogleSignIn.KEY, name).apply();
        return new SignInResultHolder(new GoogleSignInAccount(name), null);
    }
}
