package app.level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.engine.Actor;
import app.engine.Animal;
import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Sprite;
import app.engine.Tile;
import app.entity.ConstructionSite;
import app.entity.Cow;
import app.entity.Creature;
import app.entity.Flower;
import app.entity.GardenBed;
import app.entity.Grass;
import app.entity.House;
import app.entity.Hunter;
import app.items.PotatoesItem;
import app.items.TreeWoodItem;
import app.level.objects.ArrowPairSprite;
import app.level.objects.TalkingHelper;
import com.zaldelia.lifecode.GameSurfaceView;
import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.Start;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import com.google.firebase.FirebaseApp;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class LevelPlayTest {

    /** Ticks the game itself, with the activity's 50 ms timer held off meanwhile. */
    private static void tick(GameEngine g, int n) {
        synchronized (g) {
            for (int i = 0; i < n; i++) {
                g.paused = false;
                g.tick();
            }
            g.paused = true;
        }
    }

    private static void tapWorld(MyActivity a, float x, float y) throws InterruptedException {
        GameEngine g = a.game;
        Start.tap(a, g.toScreenX(x) * 19.2f, g.toScreenY(y) * 10.8f);
    }

    private static void tapSprite(MyActivity a, Sprite s) throws InterruptedException {
        tapWorld(a, s.posX, s.posY);
    }

    /** A unit on the pole: on the circle of radius 8.5 around (0, -9) at its rotation, seen mirrored. */
    private static void tapOnPole(MyActivity a, Actor u) throws InterruptedException {
        GameEngine g = a.game;
        double angle = Math.toRadians(u.getRotation() + 90);
        float x = (float) Math.cos(angle) * 8.5f, y = -9 + u.posY + (float) Math.sin(angle) * 8.5f;
        Start.tap(a, (g.viewOffsetX - x) / g.screenWidth * 1920, (g.viewOffsetY - y) / g.screenHeight * 1080);
    }

    /** Opens the level window from the menu's level button and taps the n-th open level's tile. */
    private static void chooseLevel(MyActivity a, int slot) throws InterruptedException {
        tapSprite(a, a.game.buttonPanel);
        assertTrue(a.game.levelWindow.active);
        tapWorld(a, -1.5f + 0.9f * slot, 1);
    }

    /** Frames turn the pole, which then starts the chosen level. */
    private static void waitForLevel(MyActivity a, Level l) throws InterruptedException {
        for (int i = 0; i < 50 && a.game.level != l; i++) Start.run(a, 200);
        assertSame(l, a.game.level);
    }

    /** Starts the game, then the level at the index. */
    private static GameEngine startLevel(int index) {
        GameEngine g = Start.launch(Robolectric.buildActivity(MyActivity.class)).game;
        g.startLevel(Level.levels.get(index));
        return g;
    }

    private static <T> T find(GameEngine g, Class<T> kind) {
        for (Actor u : g.world.getObjects()) if (kind.isInstance(u)) return kind.cast(u);
        return null;
    }

    @Test
    public void chooseCompleteFailAndRetryFromTheLevelWindow() throws Exception {
        MyActivity a = Start.launch(Robolectric.buildActivity(MyActivity.class));
        GameEngine g = a.game;
        Level one = Level.levels.get(0), two = Level.levels.get(1);
        Start.run(a, 300);

        // Level 2 is locked: its tile takes no touch, the window stays open on the menu.
        chooseLevel(a, 1);
        Start.run(a, 500);
        assertSame(g.menuLevel, g.level);
        assertTrue(g.levelWindow.active);
        tapWorld(a, 0, 2.5f);

        chooseLevel(a, 0);
        waitForLevel(a, one);
        assertEquals(GameEngine.Screen.scPole, g.getCurrentScreen());
        Cow cow = find(g, Cow.class);
        assertNotNull(cow);
        tick(g, 20);
        assertNotEquals(0, g.helper.textId);

        // The helper asks for the cow: tapping it selects it and the helper says what to do next.
        tapOnPole(a, cow);
        assertSame(cow, g.focusTarget);
        tick(g, 1);
        assertEquals(R.string.zaidiVmozgCow, TalkingHelper.selectedTextId);

        // The cow's program, as the editor's palette makes it: an eat tile. The cow eats its fill.
        cow.getRootZone().createItem(R.string.eat);
        int stars = g.prefs.getInt("Money_stars", 0);
        for (int i = 0; i < 40 && !g.levelDone; i++) tick(g, 10);
        assertTrue(g.levelDone && g.playSprite.active);
        assertEquals(Level.LockState.sComplete, one.state);
        assertEquals(3, one.starCount);
        assertEquals(Level.LockState.sOpen, two.state);
        tick(g, 80);
        assertEquals(stars + 3, g.prefs.getInt("Money_stars", 0));

        // Back on the menu level 2 is open now; nobody feeds its cow, it starves: game over.
        a.onBackPressed();
        assertSame(g.menuLevel, g.level);
        chooseLevel(a, 1);
        waitForLevel(a, two);
        for (int i = 0; i < 60 && g.inLevel; i++) tick(g, 10);
        assertFalse(g.inLevel);
        assertTrue(g.menuSprite.visible && g.menuSprite.active);
        assertEquals(Level.LockState.sLock, Level.levels.get(2).state);

        // A tap on the game-over sign tries the level again with a fresh cow.
        tapSprite(a, g.menuSprite);
        assertSame(two, g.level);
        assertTrue(g.inLevel);
        assertFalse(g.menuSprite.visible);
        assertFalse(find(g, Cow.class).isDepleted());
    }

    /** Once the cow of level 1 has eaten, the share button beside the done sign offers its stars to the chooser. */
    @Test
    public void theShareButtonOfACompletedLevelSharesItsStars() throws Exception {
        MyActivity a = Start.launch(Robolectric.buildActivity(MyActivity.class));
        GameEngine g = a.game;
        Start.run(a, 300);
        chooseLevel(a, 0);
        waitForLevel(a, Level.levels.get(0));
        find(g, Cow.class).getRootZone().createItem(R.string.eat);
        for (int i = 0; i < 40 && !g.levelDone; i++) tick(g, 10);
        tapSprite(a, g.shareButton);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getString(R.string.sharemess, 3)));
    }

    /** Starting level 3 from the level window counts it among the levels reached, in the realtime database. */
    @Test
    public void startingLevel3CountsItAsReached() throws Exception {
        MyActivity a = Start.launch(Robolectric.buildActivity(MyActivity.class));
        Level.levels.get(1).state = Level.levels.get(2).state = Level.LockState.sOpen;
        Start.run(a, 300);
        chooseLevel(a, 2);
        waitForLevel(a, Level.levels.get(2));
        assertEquals(1, FirebaseApp.store.getLong("db/stat/levels/03", 0));
    }

    /** CowHerdTask's sun (230) is too strong for grass to grow back; the sun bar's left arrow brings it into 60..120. */
    @Test
    public void eatenGrassGrowsBackUnderTheSunThatTheSunBarSets() throws Exception {
        GameEngine g = startLevel(4);
        for (Actor u : g.world.getObjects()) if (u instanceof Cow) ((Cow) u).food = ((Cow) u).maxFood;
        Grass grass = find(g, Grass.class);
        grass.setHealth(100);
        tick(g, 20);
        assertEquals(100, grass.currentHealth());
        tapSprite(g.activity, g.anchorSprite);
        ArrowPairSprite sun = g.settingsWindow.sunBar;
        for (int i = 0; i < 5; i++) tapWorld(g.activity, sun.posX - sun.scaleX / 2 - sun.scaleY, sun.posY);
        assertEquals(100, g.dayProgress);
        tick(g, 20);
        assertEquals(140, grass.currentHealth());
    }

    /** FlowerWateringTask's flowers seed, the wind carrying them off, until the level's count of 20. */
    @Test
    public void plantsSeedAsFarAsTheLevelCountsThem() throws Exception {
        GameEngine g = startLevel(6);
        while (g.countUnits(R.string.flower) < 10) g.placeUnit(R.string.flower, 0, -0.8f);
        tick(g, 600);
        assertEquals(20, g.countUnits(R.string.flower));
        boolean carried = false;
        for (Actor u : g.world.getObjects()) carried |= u instanceof Flower && Math.abs(u.posX) > 0.5f;
        assertTrue(carried);
    }

    /** Level15Quest completes at move 200: it sees that move with the program editor open too. */
    @Test
    public void aLevelSeesEveryMoveWithTheEditorOpen() throws Exception {
        GameEngine g = startLevel(14);
        g.setScreen(GameEngine.Screen.scBrain);
        tick(g, 200);
        assertTrue(g.levelDone);
    }

    /** Level 15's barter step passes in the milk holder's program; the cow check deleted after it, the grading goes on. */
    @Test
    public void level15GradesOnWhenTheCowCheckIsDeletedAfterTheBarterStep() throws Exception {
        GameEngine g = startLevel(14);
        Hunter petr = null;
        for (Actor u : g.world.getObjects()) if (u instanceof Hunter) petr = (Hunter) u; // the milk holder, spawned second
        g.selectTarget(petr);
        tapSprite(g.activity, g.brainIcon);
        Herd z = petr.currentZone;
        Tile cow = z.findByIdAndVariant(R.string.ifsee, R.string.cow);
        cow.releaseLinks();
        Tile milk = z.createItem(R.string.ifhaveitem), barter = z.createItem(R.string.ifsee);
        milk.value = R.string.milk;
        barter.value = R.string.forbarter;
        z.findById(R.string.iffatigue).attach(milk, Tile.Direction.jDOWN);
        barter.attach(z.createItem(R.string.approach), Tile.Direction.jLEFT);
        barter.attach(z.createItem(R.string.barter_export), Tile.Direction.jDOWN);
        tick(g, 130);
        assertEquals(R.string.lvl15_say10, TalkingHelper.selectedTextId);
        g.selectedTile = cow;
        tapSprite(g.activity, g.deleteIcon);
        assertNull(z.findByIdAndVariant(R.string.ifsee, R.string.cow));
        tick(g, 1);
        assertEquals(R.string.lvl15_say10, TalkingHelper.selectedTextId);
    }

    /** Levels 2 and 20 whose animal is gone: the editor's grading and the checks go on, and the level is lost. */
    @Test
    public void aLevelWhoseAnimalIsGoneIsLost() throws Exception {
        // Level 2's cow starves with its program open in the editor.
        GameEngine g = startLevel(1);
        g.setScreen(GameEngine.Screen.scBrain);
        find(g, Cow.class).food = 0;
        tick(g, 3);
        assertFalse(g.inLevel || g.levelDone);

        // Level 20 with no hunters set out yet, and with Ivan gone (collected) while Petr sits locked in the house.
        assertTrue(new Level20().isLost());
        g.startLevel(Level.levels.get(19));
        House house = find(g, House.class);
        Hunter ivan = find(g, Hunter.class), petr = null;
        for (Actor u : g.world.getObjects()) if (u instanceof Hunter) petr = (Hunter) u;
        house.interact(petr, petr.findItem(R.string.lockdooritem2, 1));
        house.interact(petr, petr.findItem(R.string.keyitem2, 1));
        assertTrue(house.hasLock() && house.getHunter() == petr);
        g.removeUnit(ivan);
        WeakReference<Hunter> gone = new WeakReference<>(ivan);
        ivan = null;
        for (int i = 0; i < 50 && gone.get() != null; i++) System.gc();
        assertNull(gone.get());
        tick(g, 1);
        assertFalse(g.inLevel || g.levelDone);
    }

    /** Level 24's hunter is built on the default 3000-tick day; a potato planted in a bed ripens in its grow time. */
    @Test
    public void aPlantedBedRipensInThePlantsGrowTime() throws Exception {
        GameEngine g = startLevel(23);
        Hunter h = find(g, Hunter.class);
        assertEquals(3000, h.maxWater);
        GardenBed bed = (GardenBed) g.placeUnit(R.string.gryadka, h.posX, h.posY);
        bed.interact(h, h.findItem(R.string.potatoes, 1));
        tick(g, PotatoesItem.growtime - 1);
        assertFalse(bed.isFullHealth());
        tick(g, 1);
        assertTrue(bed.isFullHealth());
    }

    /** Level 18: the site becomes a house at its 400th hit, and the other hunter's hit after it finds nothing. */
    @Test
    public void aSiteThatBecameAHouseTakesNoMoreHits() throws Exception {
        GameEngine g = startLevel(17);
        ConstructionSite site = find(g, ConstructionSite.class);
        TreeWoodItem wood = new TreeWoodItem();
        wood.amount = 20;
        site.addItem(wood);
        tick(g, 1);
        List<Hunter> hunters = new ArrayList<>();
        for (Actor u : g.world.getObjects()) if (u instanceof Hunter) hunters.add((Hunter) u);
        for (int i = 1; i < 400; i++) assertEquals(0, site.onHit(hunters.get(0), R.string.axitem));
        assertEquals(-1, site.onHit(hunters.get(0), R.string.axitem));
        assertEquals(0, site.onHit(hunters.get(1), R.string.axitem));
        assertEquals(1, g.countUnits(R.string.dom));
    }

    @Test
    public void everyLevelStartsAsTheWindowStartsIt() throws Exception {
        MyActivity a = Start.launch(Robolectric.buildActivity(MyActivity.class));
        GameEngine g = a.game;
        for (Level l : Level.levels) l.state = Level.LockState.sOpen;
        Start.run(a, 300);
        // The window's third page holds levels 25 and 26.
        tapSprite(a, g.buttonPanel);
        tapWorld(a, 1.3f, -1.55f);
        tapWorld(a, 1.3f, -1.55f);
        tapWorld(a, -1.5f + 0.9f, 1);
        waitForLevel(a, Level.levels.get(25));

        for (Level l : Level.levels) {
            // What the window does on release: an enabled level is set out on the far side of the
            // pole and the pole's turn ends in restoreLevel; any other starts at once.
            if (l.isEnabled) {
                ObjectManager.secondaryObjects = new CopyOnWriteArrayList<>();
                l.onStart(ObjectManager.secondaryObjects);
                g.restoreLevel(l);
            } else {
                g.startLevel(l);
            }
            tick(g, 20);
            a.renderer.onDrawFrame(null);
            String name = l.number + " " + l.getClass().getSimpleName();
            assertSame(name, l, g.level);
            assertTrue(name, g.inLevel && !g.levelDone);
            assertNotEquals(name, 0, g.helper.textId);
            assertTrue(name, g.helper.active);
            boolean creature = false;
            for (Actor u : g.world.getObjects()) creature |= u instanceof Creature;
            assertTrue(name, creature);
            if (l.width > 0) {
                assertEquals(name, GameEngine.Screen.scGame, g.getCurrentScreen());
                assertEquals(name, l.width * l.height, GameSurfaceView.renderer.currentModel.tiles.size());
            } else {
                assertEquals(name, GameEngine.Screen.scPole, g.getCurrentScreen());
            }
        }
    }

    @Test
    public void numberingUnlockingAndStarTiers() throws Exception {
        MyActivity a = Start.launch(Robolectric.buildActivity(MyActivity.class));
        GameEngine g = a.game;
        assertEquals(26, Level.levels.size());
        for (int i = 0; i < 26; i++) {
            assertEquals(i + 1, Level.levels.get(i).number);
            assertEquals(i == 0 ? Level.LockState.sOpen : Level.LockState.sLock, Level.levels.get(i).state);
        }
        assertEquals(0, g.menuLevel.number);

        // MeatHuntTask's limit is 1000 ticks: 3 stars within it, 2 within twice it, 1 after. A
        // level keeps its best, and only stars beyond it are counted in.
        Level hunt = Level.levels.get(3);
        int counted = g.prefs.getInt("Money_stars", 0);
        for (int[] run : new int[][]{{1500, 2, 2}, {900, 3, 3}, {2500, 1, 3}}) {
            g.startLevel(hunt);
            hunt.moveCount = run[0];
            g.completeLevel();
            assertEquals(run[1], hunt.tempScore);
            assertEquals(run[2], hunt.starCount);
            tick(g, 80);
        }
        assertEquals(counted + 3, g.prefs.getInt("Money_stars", 0));
        assertEquals(Level.LockState.sComplete, hunt.state);
        assertEquals(Level.LockState.sOpen, Level.levels.get(4).state);
        assertEquals(Level.LockState.sLock, Level.levels.get(5).state);

        // A lost level is not completed afterwards; the last level opens nothing past the list.
        Level last = Level.levels.get(25);
        g.startLevel(last);
        for (Actor u : g.world.getObjects()) if (u instanceof Creature) ((Creature) u).food = 0;
        tick(g, 2);
        assertFalse(g.inLevel);
        g.completeLevel();
        assertEquals(Level.LockState.sLock, last.state);
        g.startLevel(last);
        g.completeLevel();
        assertEquals(Level.LockState.sComplete, last.state);
    }

    @Test
    public void theLevelsOwnCountsDecideGoalAndLoss() throws Exception {
        MyActivity a = Start.launch(Robolectric.buildActivity(MyActivity.class));
        GameEngine g = a.game;
        // CowHerdTask: a herd grown to 25 is its goal.
        g.startLevel(Level.levels.get(4));
        tick(g, 1);
        assertFalse(g.levelDone);
        while (g.countUnits(R.string.cow) < 25) Cow.create(0, -0.5f);
        tick(g, 1);
        assertTrue(g.levelDone);
        // Level22: the zombies gone is its goal, the hunters gone its loss.
        Level l22 = Level.levels.get(21);
        for (int goal : new int[]{R.string.zomby, R.string.hunter}) {
            g.startLevel(l22);
            for (Actor u : g.world.getObjects()) if (u.resourceId == goal) g.removeUnit(u);
            tick(g, 1);
            assertEquals(goal == R.string.zomby, g.levelDone);
            assertEquals(goal == R.string.zomby, g.inLevel);
        }
        // MorningLevel: a day and a night from its start (here 100 + 100 ticks) with the animals well is its loss.
        g.startLevel(Level.levels.get(24));
        g.dayLength = g.nightLength = 100;
        for (int t = 0; t <= 201; t++) {
            assertEquals(t <= 200, g.inLevel);
            for (Actor u : g.world.getObjects()) {
                if (u instanceof Creature) {
                    Creature c = (Creature) u;
                    c.food = c.maxFood;
                    c.water = c.maxWater;
                    c.energy = c.maxEnergy;
                }
            }
            tick(g, 1);
        }
        assertFalse(g.inLevel || g.levelDone);
    }

    private static void tapPercent(MyActivity a, float x, float y) throws InterruptedException {
        Start.tap(a, x * 19.2f, y * 10.8f);
    }

    /** In the editor a tap on free space opens the palette: the tile's cell (the palette's own order), then OK. */
    private static Tile place(MyActivity a, int id, float x, float y) throws InterruptedException {
        tapWorld(a, x, y);
        int i = 0;
        while (Animal.orderedIds()[i] != id) i++;
        tapPercent(a, 28 + 8 * (i % 5), 28 + 20 * (i / 5));
        tapPercent(a, 50, 90);
        assertEquals(id, a.game.selectedTile.typeInfo.id);
        return a.game.selectedTile;
    }

    @Test
    public void level2IsWonByTheProgramBuiltInTheCowsBrain() throws Exception {
        MyActivity a = Start.launch(Robolectric.buildActivity(MyActivity.class));
        GameEngine g = a.game;
        Level two = Level.levels.get(1);
        two.state = Level.LockState.sOpen;
        Start.run(a, 300);
        chooseLevel(a, 1);
        waitForLevel(a, two);
        tick(g, 1); // from here the test ticks the game: the cow does not starve while the program is built
        Cow cow = find(g, Cow.class);
        tapOnPole(a, cow);
        tapSprite(a, g.brainIcon);
        assertEquals(GameEngine.Screen.scBrain, g.getCurrentScreen());

        // As the helper asks: a move tile, its direction "right" picked with a drag along the parameter
        // window's top row; an eat tile (grass), dragged beside it to snap on; back to the world.
        Tile move = place(a, R.string.move, -1.5f, 0);
        List<Integer> dirs = new ArrayList<>(two.filterHidden(move.typeInfo.valueChoices(move)));
        float from = 70 * 19.2f, unit = (g.toScreenX(1) - 50) * 19.2f;
        Start.drag(a, from, 300, from - dirs.indexOf(R.string.right) * unit, 300);
        tapPercent(a, 75, 7);
        assertEquals(R.string.right, move.value);
        Tile eat = place(a, R.string.eat, 0.5f, -1);
        tapPercent(a, 75, 7);
        Start.drag(a, g.toScreenX(0.5f) * 19.2f, g.toScreenY(-1) * 10.8f, g.toScreenX(-0.86f) * 19.2f, g.toScreenY(0) * 10.8f);
        assertSame(move, eat.parent);
        tapSprite(a, g.brainIcon);
        assertEquals(GameEngine.Screen.scPole, g.getCurrentScreen());

        // The cow walks right along the pole to the grass and grazes there: the level is done, level 3 opens.
        for (int i = 0; i < 60 && !g.levelDone; i++) tick(g, 10);
        assertTrue(g.levelDone && g.inLevel);
        assertTrue(cow.getPosX() < -1);
        assertEquals(Level.LockState.sComplete, two.state);
        assertEquals(Level.LockState.sOpen, Level.levels.get(2).state);
    }
}
