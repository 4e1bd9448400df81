// Stand-in for a Google Sign-In account: a device account by name.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    public final String name;

    public GoogleSignInAccount(String name) {
        this.name = name;
    }

    /** Id token: the local account is known by its name. */
    public String getIdToken() {
        return name;
    }
}
