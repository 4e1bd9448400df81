package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.condition.ConditionNode;
import app.entity.Cow;
import app.entity.Hunter;
import app.items.MilkItem;
import app.items.WoolItem;

/** The program editor: a cow's brain built with taps and drags, then the rules the editor rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class ProgramEditorTest {
    private MyActivity activity;
    private GameEngine game;
    private Cow cow;
    private GameEngine.Screen world;

    /** The sandbox (every tile allowed) with a cow, selected with a tap, and its brain opened with the icon. */
    @Before
    public void openBrain() throws Exception {
        activity = Start.launch(Robolectric.buildActivity(MyActivity.class));
        game = activity.game;
        Start.run(activity, 300);
        game.startLevel(game.sandboxLevel);
        cow = (Cow) game.createUnit(R.string.cow);
        cow.setPosX(game.viewX + 2);
        cow.setPosY(game.viewY - 0.5f);
        Start.run(activity, 200);
        float[] p = pixelOf(cow);
        Start.tap(activity, p[0], p[1]);
        assertSame(cow, game.hero);
        assertTrue(game.brainIcon.visible);
        world = game.getCurrentScreen();
        tap(game.brainIcon);
        assertEquals(GameEngine.Screen.scBrain, game.getCurrentScreen());
    }

    /** The middle of where a tap selects the actor: cancelled touches aim the game's own hit test. */
    private float[] pixelOf(Actor a) {
        float sx = 0, sy = 0, n = 0;
        for (int py = 0; py < 1080; py += 24) {
            for (int px = 0; px < 1920; px += 24) {
                Start.touch(activity, MotionEvent.ACTION_CANCEL, px, py);
                if (a.isTouched()) {
                    sx += px;
                    sy += py;
                    n++;
                }
            }
        }
        assertTrue(n > 0);
        return new float[]{sx / n, sy / n};
    }

    private void tap(Sprite s) throws Exception {
        tapWorld(s.posX, s.posY);
    }

    private void tapPercent(float x, float y) throws Exception {
        Start.tap(activity, x * 19.2f, y * 10.8f);
    }

    private void tapWorld(float x, float y) throws Exception {
        tapPercent(game.toScreenX(x), game.toScreenY(y));
    }

    private void dragWorld(float x0, float y0, float x1, float y1) throws Exception {
        Start.drag(activity, game.toScreenX(x0) * 19.2f, game.toScreenY(y0) * 10.8f,
                game.toScreenX(x1) * 19.2f, game.toScreenY(y1) * 10.8f);
    }

    /** A tap on free space opens the palette there; its cell for the id is tapped (scrolling down with its arrow), then OK. */
    private Tile place(int id, float x, float y, boolean close) throws Exception {
        tapWorld(x, y);
        assertTrue(game.puzzleWindow.active);
        int[] ids = Animal.orderedIds();
        int i = 0;
        while (ids[i] != id) i++;
        int row = i / 5, scroll = Math.max(0, row - 1);
        for (int s = 0; s < scroll; s++) tapPercent(71, 47);
        tapPercent(28 + 8 * (i % 5), 28 + 20 * (row - scroll));
        tapPercent(50, 90);
        Tile t = game.selectedTile;
        assertEquals(id, t.typeInfo.id);
        assertEquals(x, t.posX, 0.05f);
        if (close && game.paramsWindow.active) tapPercent(75, 7);
        return t;
    }

    @Test
    public void cowRunsTheProgramBuiltInItsBrain() throws Exception {
        // A function, named in the field: the (empty) main zone's tiles move into it, and it is entered.
        tap(game.functionIcon);
        activity.nameEditText.setText("Graze");
        tapPercent(50, 80);
        assertEquals(2, cow.getZones().size());
        assertEquals("Graze", cow.currentZone.name);
        // A swipe to the right goes back to the main zone.
        dragWorld(-2f, 1.5f, 2f, 1.5f);
        assertSame(cow.getRootZone(), cow.currentZone);

        Tile hungry = place(R.string.ifhungry, -1.5f, 0.8f, true);
        assertTrue(hungry instanceof ConditionNode && hungry.isExit);
        Tile eat = place(R.string.eat, 0.5f, 0.8f, true);
        dragWorld(0.5f, 0.8f, -0.86f, 0.8f);
        assertSame(hungry, eat.parent);
        assertEquals(-1.5f + 0.64f, eat.posX, 0.001f);

        // The move tile's direction: the params window opens on it, a drag along its top row picks the last one.
        Tile move = place(R.string.move, -1.5f, -0.8f, false);
        assertTrue(game.paramsWindow.active);
        List<Integer> dirs = new ArrayList<>(game.level.filterHidden(move.typeInfo.valueChoices(move)));
        int last = dirs.get(dirs.size() - 1);
        float unit = game.toScreenX(1) - 50;
        Start.drag(activity, 70 * 19.2f, 300, (70 - (dirs.size() - 1) * unit) * 19.2f, 300);
        tapPercent(75, 7);
        assertEquals(last, move.value);
        dragWorld(-1.5f, -0.8f, -1.5f, 0.16f);
        assertSame(hungry, move.parent);
        assertSame(eat, ((ConditionNode) hungry).trueNext);
        assertSame(move, ((ConditionNode) hungry).falseNext);

        // One tile dropped away from the others stays unlinked, and the indicator says so.
        Tile sleep = place(R.string.sleep, 2f, -1.2f, true);
        dragWorld(2f, -1.2f, 2.4f, -1.6f);
        assertFalse(sleep.isLinked());
        assertTrue(game.showIndicator);

        tap(game.brainIcon);
        assertEquals(world, game.getCurrentScreen());
        synchronized (game) {
            cow.food = cow.maxFood;
        }
        Start.run(activity, 4000);
        assertSame(move, cow.getCurrentTask());
        synchronized (game) {
            cow.food = cow.hungerThreshold;
        }
        Start.run(activity, 4000);
        assertSame(eat, cow.getCurrentTask());
    }

    @Test
    public void functionTileCallsTheNamedFunction() throws Exception {
        // The main zone's sleep tile moves into the function "Nap"; back in the main zone a function
        // tile is placed, and its parameters offer the other zone, which it is bound to.
        Tile sleep = place(R.string.sleep, 0.5f, 0.8f, true);
        tap(game.functionIcon);
        activity.nameEditText.setText("Nap");
        tapPercent(50, 80);
        Herd nap = cow.currentZone;
        assertEquals(sleep.typeInfo, nap.getActive().typeInfo);
        dragWorld(-2f, 1.5f, 2f, 1.5f);
        Tile call = place(R.string.puzzlefunc, -1.5f, 0.8f, false);
        assertTrue(game.paramsWindow.active);
        assertSame(nap, call.kind);
        tapPercent(75, 7);
        tap(game.brainIcon);
        Start.run(activity, 3000);
        assertSame(nap.getActive(), cow.getCurrentTask());
    }

    private Tile tile(int id, float x, float y) {
        Tile t = cow.currentZone.createItem(id);
        t.posX = x;
        t.posY = y;
        return t;
    }

    @Test
    public void editorRules() throws Exception {
        ConditionNode root = (ConditionNode) tile(R.string.ifsee, -2, 1);
        Tile a = tile(R.string.eat, 0, 1), b = tile(R.string.move, 0, -1), c = tile(R.string.sleep, 2, -1),
                d = tile(R.string.find, 0, 1.64f);
        assertTrue(root.isExit);
        // The exit dragged next to a free tile takes it as its child, a condition as its then-branch.
        dragWorld(-2, 1, -0.64f, 1);
        assertSame(root, a.parent);
        assertSame(a, root.trueNext);
        // A free tile dropped next to the condition is its second child, the else-branch.
        dragWorld(0, -1, -0.64f, 0.36f);
        assertSame(root, b.parent);
        assertSame(b, root.falseNext);
        // A plain tile takes one child; a second one dropped beside it stays free.
        dragWorld(2, -1, 0.64f, 1);
        assertSame(a, c.parent);
        dragWorld(0, 1.64f, 0.2f, 2.2f);
        dragWorld(0.2f, 2.2f, 0, 1.64f);
        assertFalse(d.isLinked());
        // Pulled off, the then-branch takes its own child along and the condition lets go of it.
        dragWorld(0, 1, 1, -1);
        assertNull(a.parent);
        assertNull(root.trueNext);
        assertSame(a, c.parent);
        assertSame(b, root.falseNext);
        // The next child snapped on is the then-branch again.
        dragWorld(0, 1.64f, -0.64f, 1.64f);
        assertSame(root, d.parent);
        assertSame(d, root.trueNext);
        assertTrue(game.showIndicator);

        // A function takes the zone's tiles under the typed name, with links and branches, and is entered;
        // the main zone is emptied and the library keeps a copy under the same name.
        tap(game.functionIcon);
        activity.nameEditText.setText("Hunt");
        tapPercent(50, 80);
        Herd f = cow.currentZone;
        assertEquals("Hunt", f.name);
        assertTrue(cow.getRootZone().getItems().isEmpty());
        assertEquals("Hunt", game.savedLists.get(game.savedLists.size() - 1).name);
        ConditionNode root2 = (ConditionNode) f.getActive();
        assertSame(f, root2.board);
        assertEquals(d.getId(), root2.trueNext.getId());
        assertEquals(b.getId(), root2.falseNext.getId());
        Tile b2 = root2.falseNext;

        // Delete: the selected tile leaves the zone and its parent's branch; deleting the exit frees its
        // children and makes the first free tile left the exit.
        tapWorld(b2.posX, b2.posY);
        tap(game.deleteIcon);
        assertFalse(f.getItems().contains(b2));
        assertNull(root2.falseNext);
        assertNull(root2.downNeighbor);
        tapWorld(root2.posX, root2.posY);
        tap(game.deleteIcon);
        assertFalse(f.getItems().contains(root2));
        for (Tile t : f.getItems()) assertNotSame(root2, t.parent);
        assertTrue(f.getActive() != null && f.getActive().parent == null);

        // Swiping right goes back to the main zone, left into the function again.
        dragWorld(-2, -2, 2, -2);
        assertSame(cow.getRootZone(), cow.currentZone);
        dragWorld(2, -2, -2, -2);
        assertSame(f, cow.currentZone);
    }

    @Test
    public void randomizedTilesReachEveryChoice() throws Exception {
        // A barter-export tile placed while the cow holds nothing: its parameters offer nothing.
        Tile offer = place(R.string.barter_export, 0.5f, 0.8f, false);
        assertEquals(-1, offer.value);
        tapPercent(75, 7);

        // Randomized, a hunter's export tile picks each held kind and each count up to the amount.
        Hunter hunter = Hunter.spawnHunter(20, 1);
        hunter.addItem(new MilkItem());
        WoolItem wool = new WoolItem();
        wool.amount = 3;
        hunter.addItem(wool);
        Tile export = hunter.getRootZone().createItem(R.string.barter_export);
        Set<Integer> kinds = new HashSet<>(), counts = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            export.typeInfo.randomize(export);
            kinds.add(export.value);
            counts.add(export.slot);
        }
        assertEquals(export.typeInfo.valueChoices(export), kinds);
        assertTrue(kinds.containsAll(Arrays.asList(R.string.milk, R.string.woolitem)));
        assertTrue(counts.toString(), counts.contains(3));

        // A random tile can be any of the level's kinds, the last one too.
        Herd random = new Herd(0, "random");
        random.owner = cow;
        int[] ids = game.level.getGoalTiles();
        boolean last = false;
        for (int i = 0; i < 1000 && !last; i++) last = random.createRandom().typeInfo.id == ids[ids.length - 1];
        assertTrue(last);
    }
}
