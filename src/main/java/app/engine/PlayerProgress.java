/*
 * Loads player experience and level from the game's preferences, keeping the defaults 0 and 1
 * unless experience was saved.
 */
package app.engine;

public class PlayerProgress {
	public static GameEngine game;

	static int playerExp, playerLevel = 1;

	public static void load() {
        if (game.prefs.contains("player_exp")) {
			playerExp = game.prefs.getInt("player_exp", 0);
			playerLevel = game.prefs.getInt("player_lvl", 1);
        }
    }
}
