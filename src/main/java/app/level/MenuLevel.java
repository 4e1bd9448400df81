/*
 * Provides a level that can never be won or lost, spawns nothing and does nothing per move. Its
 * constructor fills counters with a fixed amount per species, keyed by the localized species name.
 * setUp hides every known id plus the four direction ids, queues every unlocked id into
 * pendingIds, and returns false. The protected constructor reuses those counters and adds a grid
 * of w by h goal cells; it is the base that SandboxLevel builds on.
 */
package app.level;

import app.engine.Animal;
import app.engine.GameEngine;
import app.engine.Level;
import app.engine.Actor;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuLevel extends Level {

    public MenuLevel() {
        // Width and height are 0 here; the protected constructor overwrites them afterwards.
        super(R.string.menulvl, 0, 0);
        // The keys are localized strings from game.getString, not resource ids.
        counters.put(game.getString(R.string.cow), 4);
        counters.put(game.getString(R.string.wolf), 1);
        counters.put(game.getString(R.string.dog), 1);
        counters.put(game.getString(R.string.sheep), 4);
        counters.put(game.getString(R.string.hunter), 1);
        counters.put(game.getString(R.string.hedgehog), 1);
        counters.put(game.getString(R.string.chiken), 3);
        counters.put(game.getString(R.string.mushroom), 210);
        counters.put(game.getString(R.string.tree), 1);
        counters.put(game.getString(R.string.flower), 7);
        counters.put(game.getString(R.string.water), 4);
        counters.put(game.getString(R.string.grass), 217);
    }

    /** The sandbox: the menu's population counters, on a grass map of w by h tiles. */
    protected MenuLevel(int titleResId, int w, int h) {
        // Calling this() first fills the counters before the title and size are replaced.
        this();
        titleId = titleResId;
        width = w;
        height = h;
        // One entry per cell, all set to 1; a 12 by 6 map gives 72 entries. getGoalTiles below
        // does not read this field, because it returns Animal.orderedIds().
        goalTiles = new int[w * h];
        java.util.Arrays.fill(goalTiles, 1);
    }

    @Override
    public boolean isLost() {
        return false;
    }

    @Override
    public boolean isGoalReached() {
        return false;
    }

    @Override
    public void onStart(CopyOnWriteArrayList<Actor> objects) {

    }

    @Override
    public int[] getGoalTiles() {
        return Animal.orderedIds();
    }

    @Override
    protected HashSet<Integer> getHiddenIds() {
        // Returns null for both the hidden ids and the layout, unlike the tutorial levels, which
        // return arrays.
        return null;
    }

    @Override
    protected int[] getLayout() {
        return null;
    }

    @Override
    public int getTipId() {
        return 0;
    }

    @Override
    public void onMove(int move) {

    }

    @Override
    public boolean setUp() {

        GameEngine.tutorialActive = true;

        // Replaces the hidden set with the game's known ids, then adds the direction ids to that
        // same set.
        hiddenIds = game.getKnownIds();
        hiddenIds.add(R.string.up);
        hiddenIds.add(R.string.down);
        hiddenIds.add(R.string.left);
        hiddenIds.add(R.string.right);
        game.currentPosition=1000;
        game.dayPanel.visible=true;
        game.menuPanel.visible=true;
        game.buttonPanel.visible=true;
        for (Integer id : game.getUnlockedIds()) {
            pendingIds.add(id);
        }
        return false;
    }
}
