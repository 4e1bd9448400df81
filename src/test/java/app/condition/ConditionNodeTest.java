/*
 * Checks condition tiles: the palette makes a ConditionNode for each if-kind, children snapped by
 * side become the then- and else-branches, and execute picks a branch from the creature's state
 * and surroundings. A copied program's branches point at its own tiles, and randomize spreads a
 * tile's kind over the known ids. The helpers build a condition with two move tiles linked,
 * evaluate it after a fresh scan, and place actors in Actor.game.world, so quietWorld must run
 * before at() is called.
 */
package app.condition;

import static app.entity.CreatureProgramTest.quietWorld;
import static org.junit.Assert.*;

import app.engine.Actor;
import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Tile;
import app.entity.Cow;
import app.entity.Grass;
import app.entity.Hunter;
import app.entity.Wolf;
import app.items.MilkItem;
import com.zaldelia.lifecode.R;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ConditionNodeTest {
    /**
     * JUnit 4 makes a new instance for each test, so each test builds its conditions on a board of
     * its own.
     */
    private final Herd board = new Herd(0, "test");

    /** A condition tile from the palette's own call, with a then- and an else-tile linked. */
    private ConditionNode condition(int typeId, int value) {
        // The cast throws for a typeId that does not create a ConditionNode, so only condition
        // kinds may be passed.
        ConditionNode n = (ConditionNode) board.createItem(typeId);
        n.value = value;
        // With true the right-side tile becomes trueNext; the false on the next line makes the
        // down tile falseNext.
        n.link(board.createItem(R.string.move), Tile.Direction.jRIGHT, true);
        n.link(board.createItem(R.string.move), Tile.Direction.jDOWN, false);
        return n;
    }

    /** Whether the creature, thinking on this tile, goes on with the then-branch. */
    private static boolean then(ConditionNode n, app.entity.Creature c, Actor target) {
        // The tests move actors between evaluations and expect the answer to follow, so nearby
        // actors are scanned before each execute.
        c.scanNearby();
        Tile next = n.typeInfo.execute(c, n, target);
        // Any other result, such as null, fails here, so a false return from this helper means
        // only the else-branch.
        assertTrue(next == n.trueNext || next == n.falseNext);
        return next == n.trueNext;
    }

    /**
     * The type parameter hands back the caller's own type, so a Cow or Wolf can be assigned
     * without a cast.
     */
    private static <T extends Actor> T at(T a, float x, float y) {
        a.setPosX(x);
        a.setPosY(y);
        Actor.game.world.add(a);
        return a;
    }

    @Test
    public void snappedChildrenBecomeBranchesAndSurviveACopy() throws InterruptedException {
        GameEngine game = quietWorld();
        // Ten if-kinds; each failure message is the kind's string, to show which one did not give
        // a ConditionNode.
        for (int id : new int[]{R.string.ifsee, R.string.ifintouch, R.string.ifinattackradius, R.string.ifhungry,
                R.string.iffatigue, R.string.ifdehydrated, R.string.ifhaveitem, R.string.ifheard, R.string.ifcanuse,
                R.string.ifsozrel}) {
            assertTrue(game.getString(id), board.createItem(id) instanceof ConditionNode);
        }
        assertFalse(board.createItem(R.string.eat) instanceof ConditionNode);

        Cow cow = new Cow();
        Herd program = cow.getRootZone();
        ConditionNode ifHungry = (ConditionNode) program.createItem(R.string.ifhungry);
        Tile sleep = program.createItem(R.string.sleep), find = program.createItem(R.string.find);
        // The 0.64 offsets put sleep to the right and find below; the asserts then expect right to
        // become trueNext and down falseNext.
        sleep.posX = 0.64f;
        find.posY = -0.64f;
        assertTrue(ifHungry.tryConnect(sleep));
        assertTrue(ifHungry.tryConnect(find));
        assertSame(sleep, ifHungry.trueNext);
        assertSame(find, ifHungry.falseNext);

        // Food equal to hungerThreshold already takes the then-branch; at maxFood the else-branch
        // is taken.
        cow.food = cow.hungerThreshold;
        assertSame(sleep, ifHungry.typeInfo.execute(cow, ifHungry, null));
        cow.food = cow.maxFood;
        assertSame(find, ifHungry.typeInfo.execute(cow, ifHungry, null));

        // A copied program (a child's, a saved function) branches to its own tiles.
        Herd copy = new Herd(0, "copy");
        // The asserts require the copy's branches to point at the copy's own tiles, not at those
        // of program.
        copy.copyItems(program.getItems());
        ConditionNode copied = (ConditionNode) copy.getActive();
        assertSame(copy.findById(R.string.sleep), copied.trueNext);
        assertSame(copy.findById(R.string.find), copied.falseNext);
        // A clone of an empty board keeps its tiles to itself.
        Herd empty = new Herd(0, "empty");
        // The list is fetched before cloning, and a tile created in the clone must not appear in
        // it.
        empty.getItems();
        empty.clone().createItem(R.string.sleep);
        assertTrue(empty.getItems().isEmpty());

        // Unlinking the then-tile leaves that branch empty: the think ends there.
        ifHungry.unlinkChild(sleep);
        assertNull(ifHungry.trueNext);
        cow.food = cow.hungerThreshold;
        assertNull(ifHungry.typeInfo.execute(cow, ifHungry, null));
        assertSame(find, ifHungry.falseNext);
    }

    @Test
    public void eachConditionTestsWhatItsNameSays() throws InterruptedException {
        quietWorld();
        Cow cow = at(new Cow(), 5, 1);
        ConditionNode hungry = condition(R.string.ifhungry, 0), tired = condition(R.string.iffatigue, 0),
                thirsty = condition(R.string.ifdehydrated, 0);
        cow.food = cow.hungerThreshold;
        cow.energy = cow.sleepThreshold;
        cow.water = cow.thirstThreshold;
        assertTrue(then(hungry, cow, null) && then(tired, cow, null) && then(thirsty, cow, null));
        cow.food = cow.maxFood;
        cow.energy = cow.maxEnergy;
        cow.water = cow.maxWater;
        assertFalse(then(hungry, cow, null) || then(tired, cow, null) || then(thirsty, cow, null));

        // Seeing (default distance: the view range) and touching grass.
        ConditionNode sees = condition(R.string.ifsee, R.string.grass), touches = condition(R.string.ifintouch, R.string.grass);
        Grass grass = at(new Grass(0, 0), 7, 1);
        assertTrue(then(sees, cow, null));
        assertFalse(then(touches, cow, null));
        // Moving by half the difference of the two scales puts the grass's centre on the cow's
        // centre.
        grass.setPosX(cow.posX + cow.getScale() / 2 - grass.getScale() / 2);
        grass.setPosY(cow.posY + cow.getScale() / 2 - grass.getScale() / 2);
        assertTrue(then(touches, cow, null));
        // Two units beyond the view range from the cow at x 5.
        grass.setPosX(5 + cow.viewRange + 2);
        assertFalse(then(sees, cow, null));

        // A wolf's attack radius, and hearing a wolf once.
        Wolf wolf = at(new Wolf(), 5.2f, 1);
        ConditionNode near = condition(R.string.ifinattackradius, R.string.cow);
        assertTrue(then(near, wolf, null));
        wolf.setPosX(7);
        assertFalse(then(near, wolf, null));
        ConditionNode heard = condition(R.string.ifheard, R.string.wolf);
        // The first check sees the follower wolf and the second does not, so a sound is heard only
        // once.
        cow.follower = new WeakReference<>(wolf);
        assertTrue(then(heard, cow, null));
        assertFalse(then(heard, cow, null));

        // Having an item.
        Hunter hunter = at(new Hunter(), 20, 1);
        ConditionNode has = condition(R.string.ifhaveitem, R.string.milk);
        assertFalse(then(has, hunter, null));
        hunter.addItem(new MilkItem());
        assertTrue(then(has, hunter, null));
    }

    @Test
    public void aRandomizedAttackRadiusTileTestsAnyKnownKind() throws InterruptedException {
        GameEngine game = quietWorld();
        ConditionNode near = (ConditionNode) board.createItem(R.string.ifinattackradius);
        Set<Integer> kinds = new HashSet<>();
        for (int i = 0; i < 500; i++) {
            near.typeInfo.randomize(near);
            kinds.add(near.value);
        }
        // Equality means 500 draws reached every known kind and nothing else.
        assertEquals(game.getKnownIds(), kinds);
        // With no kind known, the tile keeps its kind.
        game.knownIds.clear();
        near.typeInfo.randomize(near);
        assertTrue(kinds.contains(near.value));
    }
}
