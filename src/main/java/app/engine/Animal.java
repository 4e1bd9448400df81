/*
 * Keeps one instance of each tile type in a static registry keyed by its resource id, and gives
 * each type hooks to choose, randomize and execute tiles. registerAll fills the registry, because
 * each subclass constructor registers itself. Constructors read the shared game to fetch their
 * description, so game must be set before registerAll runs. loadResources loads the common puzzle
 * texture and each registered type's image, so it must follow registerAll. updateAvailability
 * recomputes the hidden flags from the hero's and the level's id lists, and orderedIds lists
 * hidden types before the rest.
 */
package app.engine;

import com.zaldelia.lifecode.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import actions.ApproachAction;
import actions.AttackAction;
import actions.BarterExportAction;
import actions.BarterImport;
import actions.DehydratedCheckAction;
import actions.DrinkAction;
import actions.EatAction;
import actions.ExploreAction;
import actions.FindAction;
import actions.GiveawayItemAction;
import actions.IfCanUse;
import actions.IfFatigue;
import actions.IfHaveItem;
import actions.IfHeard;
import actions.IfHungry;
import actions.IfInAttackRadius;
import actions.IfInTouch;
import actions.IfSee;
import actions.MoveAction;
import actions.PuzzleFuncAction;
import actions.RandomBranch;
import actions.RelationCheckAction;
import actions.RunAway;
import actions.Sleep;
import actions.Talk;
import actions.Use;
import actions.UseItem;
import actions.Voice;
import app.entity.Chicken;
import app.entity.Creature;

public abstract class Animal {
    public abstract void onChoose(Tile tile, int step);

    /**
     * The default null from valueChoices (or an empty set) makes randomize leave the tile unchanged.
     */
    public Set<Integer> valueChoices(Tile tile) { return null; }
    /**
     * The default null makes randomize keep the tile's slot, even when stepEnabled is set.
     */
    public int[] slotChoices(Tile tile) {return null;}

    /**
     * Shared by every type; it must be assigned before any constructor, loadResources or
     * updateAvailability runs, since they all read it.
     */
    public static GameEngine game;

    public static int puzzleTexture;
    /**
     * Keyed by resource id; a second type built with the same id replaces the first.
     */
    private static Map<Integer, Animal> registry = new HashMap<>();

    public transient boolean hidden;
    public transient boolean stepEnabled; //required to randomize the step
    public transient int priority;
    protected transient boolean loaded;
    public transient int imageId;
    protected transient int imageIdBase;

    public transient String name;
    public transient String description;
    public transient int loadStep;
    public transient boolean randomizable;
    public transient boolean canBeEmpty;
    public transient int targetLabel, valueLabel;
    protected transient String typeName;

    public int id;

    public static void loadResources() {
        puzzleTexture = game.renderer.loadTexture(R.drawable.puzzle); //everything should have such image
        Collection<Animal> animals = registry.values();
        for (Animal a : animals) {
            a.loadImage();
        }
    }

    /**
     * Creating a subclass instance is enough to put it in the registry; typeName gets the
     * subclass's simple name through toString.
     */
    protected Animal(int resId) {
        this.id = resId;
        typeName = toString();
        registry.put(resId, this);
        description = game.getString(resId);
    }

    /**
     * Writes the step into the tile's slot, the same field randomize fills.
     */
    protected void setStep(Tile item, int step) {
        item.slot = step;
    }

    /**
     * Returns null for an id that no type registered.
     */
    public static Animal byId(int id) {
        return registry.get(id);
    }

    /**
     * Every type is either hidden or not, so the two passes fill the array exactly. Within each
     * group the order is the HashMap's iteration order: with A hidden and B, C shown, A comes
     * first, then B and C in map order.
     */
    public static int[] orderedIds() {
        int[] ids = new int[registry.size()];
        Collection<Animal> units = registry.values();
        int k = 0;
        for (Animal u : units) {
            if (u.hidden) {
                ids[k++] = u.id;
            }
        }
        for (Animal u : units) {
            if (!u.hidden) {
                ids[k++] = u.id;
            }
        }
        return ids;
    }

    // each constructor registers itself in the registry
    public static void registerAll() {
        new FindAction();
        new IfFatigue();
        new BarterImport();
        new MoveAction();
        new IfCanUse();
        new EatAction();
        new AttackAction();
        new ApproachAction();
        new IfHeard();
        new RandomBranch();
        new Use();
        new IfSee();
        new DehydratedCheckAction();
        new PuzzleFuncAction();
        new UseItem();
        new BarterExportAction();
        new RunAway();
        new Sleep();
        new IfHaveItem();
        new IfHungry();
        new RelationCheckAction();
        new Talk();
        new DrinkAction();
        new IfInTouch();
        new GiveawayItemAction();
        new ExploreAction();
        new IfInAttackRadius();
        new Voice();
        // The condition types: the palette and Herd.createItem make ConditionNode tiles for them.
        java.util.Collections.addAll(Herd.specialIds, R.string.ifsee, R.string.ifintouch, R.string.ifinattackradius,
                R.string.ifhungry, R.string.iffatigue, R.string.ifdehydrated, R.string.ifhaveitem, R.string.ifheard,
                R.string.ifcanuse, R.string.ifsozrel);
    }

    private void loadImage() {
        imageId = game.renderer.loadTexture(imageIdBase);
    }

    /**
     * A type ends with hidden false if its id is among the hero's texture ids. Otherwise, when the
     * level gives goal tiles, hidden becomes true only if the id is among them and false if it is
     * not; with no level list it stays true.
     */
    public static void updateAvailability() {
        int[] knownIds = game.hero.getTextureIds();
        int[] levelIds = game.level.getGoalTiles();
        Collection<Animal> animals = registry.values();
        for (Animal e : animals) {
            e.hidden = true;
            if (knownIds != null) {
                for (int k = 0; k < knownIds.length; k++) {
                    if (knownIds[k] == e.id) {
                        e.hidden = false;
                        break;
                    }
                }
            }
            if (e.hidden && levelIds != null) {
                boolean found = false;
                for (int k = 0; k < levelIds.length; k++) {
                    if (levelIds[k] == e.id) {
                        found = true;
                        break;
                    }
                }
                e.hidden = found;
                // Only in this branch is the use type's name replaced by tip text, chosen by
                // whether the hero is a Chicken.
                if (e.id == R.string.use) {
                    e.name = game.getString(
                            game.hero instanceof Chicken ?
                                    R.string.usetipchiken : R.string.usetip);
                }
            }
        }
    }

    /**
     * Does nothing unless randomizable. A slot is drawn only after a value was drawn, and only
     * when stepEnabled is set and slotChoices returns a non-empty array.
     */
    public void randomize(Tile tile) {
        if (randomizable) {
            Set<Integer> valueChoices = valueChoices(tile);
            if (valueChoices != null && !valueChoices.isEmpty()) {
                // The index lies in 0..size-1: a set of 4 gives (int)(4*r), so 0 to 3.
                int index = (int) (valueChoices.size() * Math.random());
                // toArray follows the set's iteration order, so which value each index picks
                // depends on the set implementation.
                tile.value = (int) valueChoices.toArray()[index];
                if (stepEnabled) {
                    int[] steps = slotChoices(tile);
                    if (steps != null && steps.length > 0) {
                        index = (int) (steps.length * Math.random());
                        tile.slot = steps[index];
                    }
                }
            }
        }
    }

    public abstract Tile execute(Creature creature, Tile calledBy, Actor target);

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
