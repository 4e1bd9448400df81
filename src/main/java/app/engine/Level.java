/*
 * Defines the abstract base for a playable level. Subclasses supply goal tiles, layout, hidden
 * ids, tip and win or loss checks, while this class holds board size, moves, stars, lock state and
 * per-level bookkeeping. Counters and done keys are keyed by the localized string of a resource
 * id, so getCounter, incrementCounter and markDone all go through game.getString and need the
 * static game set first. unlock and addPending keep their lists free of duplicates, and createMap
 * builds a TileMap from width, height, goal tiles and keepOrder.
 */
package app.engine;

import com.zaldelia.lifecode.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Level {
    // состояние замка для лвла
    public enum LockState {sLock, sOpen, sComplete}

    public static List<Level> levels = new ArrayList<Level>();
    public static GameEngine game;
    public static int buttonTexture;
    public int number;
    public boolean isEnabled = true;
    public int width, height;
    public boolean isTimed;
    public boolean hasBonus;
    public int moveCount;
    public transient int titleId, tempMoves, tempScore;
    public transient boolean keepOrder;
    public int[] goalTiles;
    public int starCount;
    public LockState state = LockState.sLock;
    protected int stage = 1;
    protected HashMap<String, Integer> counters = new HashMap<String, Integer>();
    protected CopyOnWriteArrayList<Integer> unlockedIds = new CopyOnWriteArrayList<>();
    public CopyOnWriteArrayList<Integer> pendingIds = new CopyOnWriteArrayList<>();
    protected HashSet<String> doneKeys = new HashSet<String>();
    protected Set<Integer> hiddenIds = new HashSet<>();

    /**
     * Sandbox and menu levels get no number and no starting counter. Any other level is numbered
     * one past the current size of levels (with 4 listed it gets 5) and starts its mushroom
     * counter at 10.
     */
    public Level(int title) {
        if (title != R.string.sandboxtext && title != R.string.menulvl) {
            number = levels.size() + 1;
            counters.put(game.getString(R.string.mushroom), 10);
        }
        titleId = title;
    }

    public Level(int title, int w, int h) {
        if (title != R.string.sandboxtext && title != R.string.menulvl) {
            number = levels.size() + 1;
            counters.put(game.getString(R.string.mushroom), 10);
        }
        width = w;
        height = h;
        titleId = title;
    }

    /**
     * The comparison unboxes pendingId, so equal ids held in distinct Integer objects still match.
     */
    private boolean isPending(int id) {
        for (Integer pendingId : pendingIds) {
            if (pendingId == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * The contains check keeps each id at most once. The copy-on-write list lets other code
     * iterate while ids are added.
     */
    public void unlock(int id) {
        if (!unlockedIds.contains(id)) {
            unlockedIds.add(id);
        }
    }

    public void addPending(int id) {
        if (!isPending(id)) {
            pendingIds.add(id);
        }
    }

    public abstract boolean isLost();

    public abstract boolean isGoalReached();

    public void clearPending() {
        if (pendingIds != null) {
            pendingIds.clear();
        }
    }

    public TileMap createMap() {
        return new TileMap(width, height, goalTiles, keepOrder, game);
    }

    public void onStart(CopyOnWriteArrayList<Actor> actors) {
    }

    public void onStop() {
    }

    /**
     * A missing key returns the fixed value 11111111 instead of null, so incrementCounter on an
     * unknown key stores 11111112.
     */
    public int getCounter(int id) {
        var key = game.getString(id);
        if (counters.containsKey(key)) {
            return counters.get(key);
        }
        return 11111111;
    }

    public abstract int[] getGoalTiles();

    protected abstract HashSet<Integer> getHiddenIds();

    protected abstract int[] getLayout();

    public abstract int getTipId();

    public int incrementCounter(int id) {
        int value = getCounter(id) + 1;
        counters.put(game.getString(id), value);
        return value;
    }

    protected void onTick(int elapsed) {
    }

    public abstract void onMove(int moveTime);

    public void unlockAll(HashSet<Integer> ids) {
        if (ids != null) {
            for (Integer id : ids) {
                unlock(id);
            }
        }
    }

    /**
     * Zero and negative entries are skipped, and a null array does nothing.
     */
    public void addPendingAll(int[] ids) {
        if (ids != null) {
            for (var i = 0; i < ids.length; i++) {
                if (ids[i] > 0) addPending(ids[i]);
            }
        }
    }

    public abstract boolean setUp();

    @Override
    public String toString() {
        // Sandbox and menu levels never set number, so their label ends in 0.
        return game.getString(R.string.lvl) + " " + number;
    }

    public void playRandomSound() {
        double rand = Math.random();
        // Math.random is uniform in [0, 1), giving about 80% common, 15% uncommon (0.8 up to 0.95)
        // and 5% rare.
        if (rand < 0.8f) {
            game.playCommonSound();
        } else if (rand < 0.95f) {
            game.playUncommonSound();
        } else {
            game.playRareSound();
        }
    }

    public void markDone(int id) {
        var key = game.getString(id);
        doneKeys.add(key);
    }

    /**
     * Builds a new set and leaves the input unchanged. For example, {5, 10001} with 10001 absent
     * from hiddenIds gives {5}.
     */
    public Set<Integer> filterHidden(Set<Integer> ids) {
        var result = new HashSet<Integer>();
        for (var id : ids) {
            // ids from 10000 up pass only when listed in hiddenIds
            if (id >= 10000 && !hiddenIds.contains(id)) {
                continue;
            }
            result.add(id);
        }
        return result;
    }

    public void resetMoves() {
        moveCount = 0;
    }
}
