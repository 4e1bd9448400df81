/*
 * Tests three rules of units on their own, each in a world emptied by quietWorld and filled
 * through the world and step helpers: a hit larger than the health left removes the unit from the
 * world, forty children each ticked once become a mix of Hunter and Woman objects, and a sheep
 * whose wool fills during a step gets a target zone.
 */
package app.entity;

import static app.entity.CreatureProgramTest.quietWorld;
import static app.entity.CreatureProgramTest.step;
import static app.entity.CreatureProgramTest.world;
import static org.junit.Assert.*;

import app.engine.Actor;
import app.engine.GameEngine;
import app.engine.Herd;
import com.zaldelia.lifecode.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The living units' own rules: a killing hit, growing up, wool growing back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class UnitRulesTest {

    @Test
    public void aHitBeyondTheHealthLeftKillsAtOnce() throws InterruptedException {
        GameEngine game = quietWorld();
        Meat meat = new Meat(100, 2, 1);
        game.world.add(meat);
        meat.setHealth(10);
        // The return is 10, the health left, not the 25 asked, so the reported damage is capped at
        // what remained.
        assertEquals(10, meat.takeDamage(25));
        assertTrue(meat.isRemoved());
        assertFalse(game.world.getObjects().contains(meat));
    }

    @Test
    public void childrenGrowIntoMenAndWomen() throws InterruptedException {
        GameEngine game = quietWorld();
        for (int i = 0; i < 40; i++) {
            Child c = world(new Child(), i, 1);
            c.health = 4;
            c.tick();
        }
        int men = 0, women = 0;
        for (Actor a : game.world.getObjects()) {
            // Exact class comparison, so a subclass of Hunter or Woman would not be counted.
            if (a.getClass() == Hunter.class) men++;
            if (a.getClass() == Woman.class) women++;
        }
        assertEquals(40, men + women);
        // With 40 children the test expects both kinds to appear.
        assertTrue(men > 0 && women > 0);
    }

    @Test
    public void fullWoolSendsTheSheepToAZone() throws InterruptedException {
        GameEngine game = quietWorld();
        Sheep sheep = Sheep.spawn(2, 1);
        // Three zones are attached, and the test checks only that some target zone is set, not
        // which one.
        for (int name : new int[]{R.string.onhungry, R.string.onheard, R.string.onmorning}) {
            Herd zone = new Herd(0, game.getString(name));
            zone.createItem(R.string.sleep);
            zone.attach(sheep);
        }
        // Wool one short of full with the timer at 100, so a single step is expected to fill it.
        sheep.wool = sheep.maxWool - 1;
        sheep.growthTimer = 100;
        step(1, sheep);
        assertTrue(sheep.isWoolFull());
        assertNotNull(sheep.getTargetZone());
    }
}
