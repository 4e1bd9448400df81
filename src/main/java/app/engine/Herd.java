/*
 * Holds one creature's program graph: an ordered list of tiles, a counter that hands out tile ids,
 * and the exit tile where linking and traversal start. Tiles come in through addItem or through
 * createItem, which picks the tile class from the type id; the first tile added becomes the exit.
 * attach ties the herd to a creature, and refreshLinks searches that creature's zones to bind
 * named function tiles, so attach must come first when such tiles exist. clone and copyItems give
 * a copy its own cloned tiles and rebuild their links; describe turns the herd into text.
 */
package app.engine;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import actions.PuzzleFuncAction;
import app.entity.Creature;
import app.condition.ConditionNode;
import app.nodes.RandomNode;

public class Herd implements Cloneable {
    public static GameEngine game; //static linker for runtime
    public String name; //internal name
    public transient Tile current; //current running item
    /**
     * Set by attach; refreshLinks reads its zones.
     */
    public transient Creature owner;
    public int kind; //-1 root

    /**
     * Shared by all herds; registerAll fills it with the condition type ids that createItem turns
     * into ConditionNode tiles.
     */
    public static HashSet<Integer> specialIds = new HashSet<>();

    /**
     * Created lazily by addItem, getItems and getActive; findItem, findByIdAndVariant,
     * findByOrder, advance, describe and setActive iterate it directly, so they need it to exist.
     */
    private CopyOnWriteArrayList<Tile> items;
    private int idCounter;

    public Herd(int kind, String name) {
        this.name = name;
        this.kind = kind;
    }

    public void addItem(Tile tile) {
        if (items == null) {
            items = new CopyOnWriteArrayList<>();
        }
        items.add(tile);
        tile.board = this;
        // A zero id gets the next counter value. An explicit id at or above the counter raises it
        // to that id: a counter of 3 with id 7 becomes 7.
        if (tile.id == 0) {
            tile.id = ++idCounter;
        } else if (tile.id >= idCounter) {
            idCounter = tile.id;
        }
        // Only the first tile added becomes the exit; later tiles leave isExit as it is.
        if (items.size() == 1) {
            tile.isExit = true;
        }
    }

    /**
     * Each function tile is matched by name against the owner's zones, and the first match wins; a
     * name with no match keeps its old kind. Only the first exit tile in list order then gets
     * linkChildren.
     */
    public void refreshLinks() {
        if (items != null) {
            for (Tile tile : items) {
                if (tile.typeInfo instanceof PuzzleFuncAction && tile.name != null) {
                    for (Herd herd : owner.getZones()) {
                        if (herd.name.contentEquals(tile.name)) {
                            tile.kind = herd;
                            break;
                        }
                    }
                }
            }
            for (Tile tile : items) {
                if (tile.isExit) {
                    tile.linkChildren();
                    break;
                }
            }
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
        idCounter = 0;
    }

    @Override
    public Herd clone() {
        // super.clone copies fields shallowly; copyItems then gives the clone its own list of
        // cloned tiles.
        Herd result = null;
        try {
            result = (Herd) super.clone();
            result.copyItems(items);
        } catch (CloneNotSupportedException e) {
        }
        // Stays null only if super.clone throws.
        return result;
    }

    /**
     * A type id of zero or below creates nothing and returns null. Any other new tile is also
     * added here, so it gets an id and may become the exit.
     */
    public Tile createItem(int typeId) {
        Tile item = null;
        if (typeId > 0) {
            if (specialIds.contains(typeId)) {
                item = new ConditionNode(typeId);
            } else if (typeId == R.string.random) {
                item = new RandomNode(typeId);
            } else {
                item = new Tile(typeId);
            }
            addItem(item);
        }
        return item;
    }

    /**
     * Returns the first tile whose parent is the given tile, so when a tile has several children
     * only the earliest in list order is found.
     */
    public Tile findItem(Tile item) {
        for (Tile one : items) {
            Tile parent = one.getParent();
            if (parent == item) return one;
        }
        return null;
    }

    /**
     * Matches the type id held in typeInfo, not the tile's own id; findByOrder matches the tile
     * id.
     */
    public Tile findById(int id) {
        if (items != null) {
            for (Tile one : items) {
                if (one.typeInfo.id == id) return one;
            }
        }
        return null;
    }

    public Tile findByIdAndVariant(int id, int variant) {
        for (Tile one : items) {
            if (one.typeInfo.id == id && one.value == variant) return one;
        }
        return null;
    }

    public Tile findByOrder(int order) {
        for (Tile one : items) {
            if (one.id == order) return one;
        }
        return null;
    }

    /**
     * If no tile here has action as its parent, the search moves to the tile currently running in
     * action's herd. It asks that tile's herd about it, and repeats until a match is found or no
     * tile is running.
     */
    public Tile findSource(Tile action) {
        Tile parent = findItem(action);
        if (parent == null) {
            Tile who = action.board.current;
            if (who != null) {
                parent = who.board.findSource(who);
            }
        }
        return parent;
    }

    /**
     * createItem adds the new tile to this herd before detach is called on it.
     */
    public Tile createRandom() {
        int[] ids = game.level.getGoalTiles();
        // Needs at least one level id. The index is in 0..length-1: 5 ids give 0 to 4.
        int index = (int) (ids.length * Math.random());
        Tile tile = createItem(ids[index]);
        tile.detach();
        return tile;
    }

    public CopyOnWriteArrayList<Tile> getItems() {
        if (items == null) {
            items = new CopyOnWriteArrayList<>();
        }
        return items;
    }

    public Tile getActive() {
        if (items == null) {
            items = new CopyOnWriteArrayList<>();
        }

        for (Tile one : items) {
            if (one.isExit) {
                return one;
            }
        }
        return null;
    }

    /**
     * Returns true when there is no exit tile, or when some tile is still unvisited after marking
     * from the exit. Returns false for a herd of zero or one tile, or when every tile was marked.
     */
    public boolean advance() {
        if (items.size() > 1) {
            for (Tile isVisited : items) {// clean visited flágs
                isVisited.clearVisited();
            }
            Tile exitNode = getActive();
            if (exitNode == null) { //need to set exit node first
                return true;
            }
            exitNode.markVisited();
            for (Tile isVisited : items) {
                if (!isVisited.isVisited()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void activateFirst() {
        Tile exitNode = getActive();
        if (exitNode != null) {
            exitNode.disconnect(null);
        }
    }

    public String describe() {
        StringBuilder out = new StringBuilder();
        boolean isMain = name.contentEquals(game.getString(R.string.mainpuzzlefunc));
        out.append('@');
        out.append(isMain ? "$main" : name);
        for (Tile item : items) {
            out.append(item.serialize());
        }
        return out.toString();
    }

    /**
     * A kind of -1 marks the root herd, which the creature also records as its root zone.
     */
    public void attach(Creature creature) {
        if (kind == -1) {
            creature.setRootZone(this);
        }
        creature.getZones().add(this);
        owner = creature;
    }

    /**
     * Cloned tiles keep their ids, and the counter becomes the largest of them, so a later addItem
     * with id 0 gets a fresh id. A tile whose clone fails is left out. saveLinkIds runs on every
     * tile before refreshLinks relinks them.
     */
    public void copyItems(CopyOnWriteArrayList<Tile> source) {
        if (source == null) return;
        idCounter = 0;
        items = new CopyOnWriteArrayList<>();
        for (int k = 0; k < source.size(); k++) {
            try {
                Tile item = source.get(k).clone();
                if (item.id > idCounter) {
                    idCounter = item.id;
                }
                items.add(item);
            } catch (CloneNotSupportedException e) {
            }
        }
        for (Tile item : items) {
            item.board = this;
            item.saveLinkIds();
        }
        refreshLinks();
    }

    /**
     * Clears isExit on every tile so only the given tile is flagged; that tile need not be in the
     * list.
     */
    public void setActive(Tile tile) {
        Iterator<Tile> points = items.iterator();
        while (points.hasNext()) {
            Tile current = points.next();
            current.isExit = false;
        }
        tile.isExit = true;
    }
}
