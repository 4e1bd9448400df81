/*
 * Checks that progress comes back after MyActivity is destroyed and relaunched, and that the save
 * format keeps zones, branches, numbers and an empty world. world() and tree() turn the creatures
 * into text: class, place to two decimals and, per zone, its name and program tree from getActive.
 * Each test takes this snapshot before a save and compares it with the snapshot after the restore.
 * The second test runs in a Russian locale, restarting levels to save and reload.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.Start;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.condition.ConditionNode;
import app.entity.Cow;
import app.entity.Creature;

/** Progress kept when the activity is re-created (prefs and eworld.db), then the save format's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class SaveRestoreTest {

    /**
     * The creatures: class, place and each zone's program tree. (Meat and the like are left out:
     * activities other test classes leave running drop theirs into the current game.)
     */
    static String world(GameEngine g) {
        StringBuilder sb = new StringBuilder();
        for (Actor a : g.world.getObjects()) {
            if (!(a instanceof Creature)) continue;
            // Locale.US keeps a decimal point, so snapshots read the same in the Russian-locale
            // test, where plain format writes "0,25".
            sb.append(a).append(String.format(Locale.US, "@%.2f,%.2f", a.posX, a.posY));
            for (Herd z : ((Creature) a).getZones()) sb.append(' ').append(z.name).append(tree(z.getActive(), null));
            sb.append('\n');
        }
        return sb.toString();
    }

    /** A tile, its kind, value, called zone and children by side; '+' marks a condition's then-branch. */
    static String tree(Tile t, Tile parent) {
        if (t == null) return "";
        // Each tile is written as typeId:kind id:value:called zone name, then its four sides.
        StringBuilder s = new StringBuilder("(" + t.typeId + ":" + t.typeInfo.id + ":" + t.value + ":"
                + (t.kind == null ? "" : t.kind.name));
        // Sides go up, down, left, right; the parent is written as '.' so the link back to it is
        // not followed again.
        for (Tile n : new Tile[]{t.upNeighbor, t.downNeighbor, t.leftNeighbor, t.rightNeighbor}) {
            s.append(n == null || n == parent ? "." : (t instanceof ConditionNode && ((ConditionNode) t).trueNext == n
                    ? "+" : "") + tree(n, t));
        }
        return s.append(')').toString();
    }

    static Herd cowProgram(GameEngine g) {
        // The first Cow's main zone, or null when there is no cow.
        for (Actor a : g.world.getObjects()) if (a instanceof Cow) return ((Cow) a).getRootZone();
        return null;
    }

    @Test
    public void progressSurvivesTheActivityBeingRecreated() throws Exception {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class);
        MyActivity activity = Start.launch(controller);
        Start.run(activity, 300);
        GameEngine g = activity.game;
        g.startLevel(Level.levels.get(0));
        // Level 0 is completed first so its state and stars can be checked after the restore.
        g.completeLevel();
        activity.onBackPressed();
        g.startLevel(g.sandboxLevel);
        // Places are compared to two decimals, so the game is paused while units are set up.
        g.paused = true;
        Start.run(activity, 100);
        Creature cow = (Creature) g.createUnit(R.string.cow);
        cow.setPosX(1.25f);
        cow.setPosY(-0.5f);
        g.createUnit(R.string.wolf).setPosX(-2.5f);
        Herd program = cow.getZones().get(0);
        ConditionNode see = (ConditionNode) program.createItem(R.string.ifsee);
        see.link(program.createItem(R.string.eat), Tile.Direction.jRIGHT, true);
        see.link(program.createItem(R.string.find), Tile.Direction.jDOWN, false);
        // Cell 3 is changed to dirt; the check below expects the fourth type in the list to be 0.
        g.renderer.currentModel.tiles.get(3).changeType(R.string.dirt, false);
        // The nickname is kept as loaded (no screen edits it); the shared field holding a function's
        // name does not replace it.
        g.savedName = "Zoya";
        activity.nameEditText.setText("Graze");
        // The one-second timer's saveProgress keeps them.
        for (int i = 0; i < 20 && !"Zoya".equals(g.prefs.getString("name", "")); i++) Start.run(activity, 200);
        String units = world(g) + Arrays.toString(g.renderer.currentModel.getTileTypes());
        controller.pause().stop().destroy();

        controller = Robolectric.buildActivity(MyActivity.class);
        MyActivity again = Start.launch(controller);
        GameEngine g2 = again.game;
        // Paused before running so the restored units stay where they were loaded.
        g2.paused = true;
        Start.run(again, 300);
        g2.startLevel(g2.sandboxLevel);
        // These checks make sure the snapshot holds what was built, so the equality below does not
        // pass on two empty worlds.
        assertTrue(units, units.contains("Wolf@-2.50,") && units.contains("Cow@1.25,-0.50 "));
        // The condition has typeId 1 and value -1, nothing above it, and find (typeId 0) as its
        // down child.
        assertTrue(units, units.contains("(1:" + R.string.ifsee + ":-1:.(0:" + R.string.find));
        assertTrue(units, units.contains("[1, 1, 1, 0, 1, "));
        assertEquals(units, world(g2) + Arrays.toString(g2.renderer.currentModel.getTileTypes()));
        // 26 levels: level 0 complete with three stars, level 1 open, level 2 still locked.
        assertEquals(26, Level.levels.size());
        assertEquals(Level.LockState.sComplete, Level.levels.get(0).state);
        assertEquals(3, Level.levels.get(0).starCount);
        assertEquals(Level.LockState.sOpen, Level.levels.get(1).state);
        assertEquals(Level.LockState.sLock, Level.levels.get(2).state);
        // The name comes back as saved, not as the text typed into the shared field.
        assertEquals("Zoya", again.nameEditText.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "ru-rRU-w1920dp-h1080dp-land-mdpi")
    public void formatKeepsZonesBranchesAndNumbersAndAnEmptyWorld() throws Exception {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class);
        MyActivity activity = Start.launch(controller);
        GameEngine g = activity.game;
        assertTrue(activity.russianLocale);
        assertEquals("0,25", String.format("%.2f", 0.25f));
        g.paused = true;
        Start.run(activity, 100);
        // Every unit is removed so the snapshot holds only the cow built below.
        for (Actor a : g.world.getObjects()) g.removeUnit(a);
        // The cow's own tree branches; a second zone holds a condition and a random tile, and the
        // main zone calls it.
        Cow cow = Cow.create(0.25f, -1.75f);
        Herd called = new Herd(0, "f2");
        called.attach(cow);
        ConditionNode hungry = (ConditionNode) called.createItem(R.string.ifhungry);
        Tile random = called.createItem(R.string.random);
        // random is linked above as the else-branch and sleep to the left as the then-branch,
        // which the snapshot marks with '+'.
        hungry.link(random, Tile.Direction.jUP, false);
        hungry.link(called.createItem(R.string.sleep), Tile.Direction.jLEFT, true);
        random.attach(called.createItem(R.string.eat), Tile.Direction.jRIGHT);
        random.attach(called.createItem(R.string.find), Tile.Direction.jUP);
        Tile call = cow.getZones().get(0).createItem(R.string.puzzlefunc);
        call.kind = called;
        // The call tile sits below sleep in the main zone; the snapshot writes its called zone as
        // f2.
        cow.getZones().get(0).findById(R.string.sleep).attach(call, Tile.Direction.jDOWN);
        String units = world(g);
        // Starting level 0 and then the menu level must bring back the same units and programs.
        g.startLevel(Level.levels.get(0));
        g.startLevel(g.menuLevel);
        assertTrue(units, units.contains("Cow@0.25,-1.75 ") && units.contains(" f2(1:"));
        assertTrue(units, units.contains("+(0:" + R.string.sleep) && units.contains(":(2:" + R.string.random));
        assertTrue(units, units.contains("(0:" + R.string.puzzlefunc + ":-1:f2"));
        assertEquals(units, world(g));

        // A tile deleted before the save leaves a gap in the ids; a tile added after the restore
        // gets an id of its own.
        Herd main = cowProgram(g);
        // The tile gets an id and is removed from the list at once, leaving a gap in the ids.
        main.getItems().remove(main.createItem(R.string.eat));
        main.createItem(R.string.eat);
        g.startLevel(Level.levels.get(0));
        g.startLevel(g.menuLevel);
        main = cowProgram(g);
        main.createItem(R.string.sleep);
        Set<Integer> ids = new HashSet<>();
        // add returns false on a repeated id, so any two tiles sharing an id fail here.
        for (Tile t : main.getItems()) assertTrue(ids.add(t.getId()));

        // With every unit removed, the restored world must give an empty snapshot.
        for (Actor a : g.world.getObjects()) g.removeUnit(a);
        g.startLevel(Level.levels.get(0));
        g.startLevel(g.menuLevel);
        assertEquals("", world(g));
        controller.pause().stop().destroy();
    }
}
