/*
 * Launches MyActivity under Robolectric on a landscape screen through Start.launch and advances it
 * with Start.run. It checks that the game reaches the main menu with a MenuLevel whose world holds
 * at least one Creature. Running further must then raise the tick count and change the world's
 * serialized state.
 */
package com.zaldelia.lifecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.engine.Actor;
import app.engine.GameEngine.Screen;
import app.entity.Creature;
import app.level.MenuLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class StartTest {

    /**
     * Joins each actor's serialize output, one per line, so two snapshots differ when any actor's
     * serialized state or the list of actors changes.
     */
    static String world(MyActivity a) {
        StringBuilder sb = new StringBuilder();
        for (Actor o : a.game.world.getObjects()) sb.append(o.serialize()).append('\n');
        return sb.toString();
    }

    /** MyActivity reaches the main menu with the menu level's animals, and its timer keeps them living. */
    @Test
    public void mainMenuWorldTicks() throws Exception {
        MyActivity a = Start.launch(Robolectric.buildActivity(MyActivity.class));
        Start.run(a, 500);
        assertEquals(Screen.scMainMenu, a.game.screen);
        assertTrue(a.game.level instanceof MenuLevel);
        assertTrue(a.game.world.getObjects().stream().anyMatch(o -> o instanceof Creature));
        long ticks = a.game.getTickCount();
        String before = world(a);
        Start.run(a, 2000);
        assertTrue(a.game.getTickCount() > ticks);
        assertNotEquals(before, world(a));
    }
}
