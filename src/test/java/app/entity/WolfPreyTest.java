package app.entity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.engine.Actor;
import app.engine.GameEngine;
import app.engine.Level;
import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;
import com.zaldelia.lifecode.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "prey" in a wolf's program: the kinds its knowledge labels prey, hunted on the pole by its own tree. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class WolfPreyTest {

    @Test
    public void aWolfHuntsTheKindItKnowsAsPrey() throws Exception {
        MyActivity a = Start.launch(Robolectric.buildActivity(MyActivity.class));
        GameEngine g = a.game;
        Start.run(a, 300);
        g.paused = true;
        // PuzzleTask (on the pole): its goal is the hungry wolf killing the cow. The wolf gets the
        // wolves' own program and stands in sight of the cow.
        Level puzzle = Level.levels.get(5);
        g.startLevel(puzzle);
        Wolf wolf = null;
        Cow cow = null;
        for (Actor u : g.world.getObjects()) {
            if (u instanceof Wolf) wolf = (Wolf) u;
            if (u instanceof Cow) cow = (Cow) u;
        }
        wolf.getRootZone().copyItems(Wolf.wolfBehavior.getItems());
        wolf.getRootZone().attach(wolf);
        wolf.setPosX(cow.getPosX() + 2);
        wolf.scanNearby();
        assertNull(wolf.findTarget(R.string.prey, 0));

        // Attacking cows hurt them and not the wolf (as Level14Quest's hunters have seen): cows are prey.
        wolf.addObservation(R.string.attack, R.string.hp, 0, R.string.cow);
        wolf.addObservation(R.string.attack, R.string.targethp, wolf.attackPower, R.string.cow);
        assertSame(cow, wolf.findTarget(R.string.prey, 0));
        for (int i = 0; i < 100 && !g.levelDone; i++) {
            synchronized (g) {
                for (int t = 0; t < 10; t++) {
                    g.paused = false;
                    g.tick();
                }
                g.paused = true;
            }
        }
        assertTrue(g.levelDone && wolf.getHitCounts().get(R.string.cow) > 0);
    }
}
