// Stand-in for the games service's client factory: clients bound to a signed-in account.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class GamesClientFactory {

    public static GamesPopupClient getPopupClient(Context context, GoogleSignInAccount account) {
        return new GamesPopupClient();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static GamesSession getGamesSession(Context context, GoogleSignInAccount account) {
        return new GamesSession(account);
    }
}
