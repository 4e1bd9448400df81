// Stand-in for a games service player: known by the account's name.
package com.google.android.gms.games;

public class Player {

    private final String name;

    Player(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getPlayerId() {
        return name;
    }
}
