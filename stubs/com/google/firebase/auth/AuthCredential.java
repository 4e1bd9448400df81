// Stand-in for a Firebase Auth credential: the id token of a signed-in account.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
