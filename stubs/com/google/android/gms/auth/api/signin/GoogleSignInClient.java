// Stand-in for the Google Sign-In client: sign-in through the system account chooser, silent
// sign-in and sign-out of the account kept by GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Its result carries the chosen name under AccountManager.KEY_ACCOUNT_NAME. */
    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null,
                null);
    }

    public Task<Void> signOut() {
        FirebaseApp.store.edit().remove(GoogleSignIn.KEY).apply();
        return new Task<>(null, null);
    }

    /** Silent sign-in: fails while no account is kept. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) return new Task<>(null, new IllegalStateException("Sign-in required"));
        return new Task<>(account, null);
    }
}
