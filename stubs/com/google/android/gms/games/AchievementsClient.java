// Stand-in for the games service's achievements client: the account's unlocked achievement names
// are kept in FirebaseApp.store.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashSet;
import java.util.Set;

import com.google.firebase.FirebaseApp;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {

    private final String key;

    AchievementsClient(GoogleSignInAccount account) {
        key = "games.achievements." + account.name;
    }

    public void unlock(String achievement) {
        Set<String> unlocked = new HashSet<>(FirebaseApp.store.getStringSet(key, new HashSet<>()));
        unlocked.add(achievement);
        FirebaseApp.store.edit().putStringSet(key, unlocked).apply();
    }

    /** An intent to show the unlocked achievements, listed in its "achievements" extra. */
    public Task<Intent> getAchievementsIntent() {
        String[] unlocked = FirebaseApp.store.getStringSet(key, new HashSet<>()).toArray(new String[0]);
        return new Task<>(new Intent("games.SHOW_ACHIEVEMENTS").putExtra("achievements", unlocked), null);
    }
}
