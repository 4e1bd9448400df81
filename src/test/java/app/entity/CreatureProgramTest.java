package app.entity;

import static com.zaldelia.lifecode.Start.launch;
import static com.zaldelia.lifecode.Start.run;
import static org.junit.Assert.*;

import app.condition.ConditionNode;
import app.engine.Actor;
import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.Tile;
import app.items.MilkItem;
import app.level.CowAttackTask;
import com.zaldelia.lifecode.MyActivity;
import com.zaldelia.lifecode.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Creatures run the programs their level gives them, and their actions end as the levels judge them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-mdpi")
public class CreatureProgramTest {

    /** The game as the start command runs it, with CowAttackTask set up by its own setUp and ticks held. */
    static MyActivity cowAttackTask() throws InterruptedException {
        MyActivity a = launch(Robolectric.buildActivity(MyActivity.class));
        run(a, 300);
        a.game.paused = true;
        for (Level l : Level.levels) if (l instanceof CowAttackTask) a.game.startLevel(l);
        return a;
    }

    /** A level's map with ticks held and an empty world: tests step creatures themselves. */
    public static GameEngine quietWorld() throws InterruptedException {
        GameEngine game = cowAttackTask().game;
        game.world.release();
        return game;
    }

    /** What GameEngine.tick does for each creature. */
    static void step(int ticks, Creature... cs) {
        for (int i = 0; i < ticks; i++) for (Creature c : cs) { c.onTick(); c.onThink(); }
    }

    /** Puts b's centre on a's centre. */
    static <T extends Actor> T onTop(Actor a, T b) {
        b.setPosX(a.posX + a.getScale() / 2 - b.getScale() / 2);
        b.setPosY(a.posY + a.getScale() / 2 - b.getScale() / 2);
        Actor.game.world.add(b);
        return b;
    }

    static <T extends Creature> T world(T c, float x, float y) {
        c.setPosX(x);
        c.setPosY(y);
        Actor.game.world.add(c);
        return c;
    }

    static <T> T first(MyActivity a, Class<T> type, int skip) {
        for (Actor x : a.game.world.getObjects()) if (type.isInstance(x) && skip-- == 0) return type.cast(x);
        throw new AssertionError("no " + type.getSimpleName());
    }

    static Tile tile(Herd zone, int typeId) {
        for (Tile t : zone.getItems()) if (t.typeInfo.id == typeId) return t;
        throw new AssertionError("no tile " + typeId);
    }

    @Test
    public void cowsRunTheProgramTheirLevelGaveThem() throws InterruptedException {
        MyActivity a = cowAttackTask();
        // A hungry cow standing on a flower: if see food -> then: if in touch -> then: eat.
        Cow fed = first(a, Cow.class, 0);
        fed.food = fed.hungerThreshold;
        world(first(a, Flower.class, 0), 6, 0.5f);
        onTop(first(a, Flower.class, 0), fed);
        // A hungry cow that sees nothing: if see food -> else: find.
        Cow blind = world(first(a, Cow.class, 1), 12, 0.5f);
        blind.food = blind.hungerThreshold;
        blind.viewRange = 0;
        a.game.paused = false;
        for (int i = 0; i < 40 && (fed.getTotalEaten() == 0 || blind.recentTasks.size() < 2); i++) run(a, 250);
        a.game.paused = true;

        Herd program = fed.getRootZone();
        assertTrue(program.getActive() instanceof ConditionNode);
        assertTrue(fed.recentTasks.contains(program.getActive()));
        assertTrue(fed.recentTasks.contains(tile(program, R.string.eat)));
        assertTrue("the cow ate", fed.getTotalEaten() > 0);

        Herd blindProgram = blind.getRootZone();
        assertTrue(blind.recentTasks.contains(blindProgram.getActive()));
        assertTrue(blind.recentTasks.contains(tile(blindProgram, R.string.find)));
        assertFalse(blind.recentTasks.contains(tile(blindProgram, R.string.approach)));
        assertFalse(blind.recentTasks.contains(tile(blindProgram, R.string.eat)));
        assertEquals(0, blind.getTotalEaten());
    }

    @Test
    public void aHungryCreatureRunsItsOnhungryZone() throws InterruptedException {
        GameEngine game = quietWorld();
        Cow hungry = world(new Cow(), 2, 1), fed = world(new Cow(), 8, 1);
        Herd zone = null;
        for (Cow c : new Cow[]{hungry, fed}) {
            c.getRootZone().createItem(R.string.find);
            zone = new Herd(0, game.getString(R.string.onhungry));
            zone.createItem(R.string.sleep);
            zone.attach(c);
        }
        hungry.food = hungry.hungerThreshold;
        step(1, hungry, fed);
        assertEquals(hungry.findZone(zone.name), hungry.getTargetZone());
        assertEquals(hungry.getTargetZone().getActive(), hungry.getCurrentTask());
        assertNull(fed.getTargetZone());
        assertEquals(fed.getRootZone().getActive(), fed.getCurrentTask());
    }

    @Test
    public void exploreTargetsAKindByWhatTheWolfKnowsOfIt() throws InterruptedException {
        quietWorld();
        // explore(noknown), in touch with a hedgehog never met and a sheep already attacked.
        Wolf wolf = world(new Wolf(), 2, 1);
        Hedgehog hedgehog = onTop(wolf, new Hedgehog());
        Sheep sheep = onTop(wolf, new Sheep());
        wolf.addObservation(R.string.attack, R.string.targethp, wolf.attackPower, R.string.sheep);
        wolf.getRootZone().createItem(R.string.explore).value = R.string.noknown;
        step(1, wolf);
        assertNotNull(wolf.knowledgeOf(R.string.hedgehog));
        // Explored, the hedgehog is known a little; the sheep, with an observation, all.
        assertNull(wolf.findTarget(R.string.noknown, wolf.getMinReach()));
        assertSame(hedgehog, wolf.findTarget(R.string.lowknown, wolf.getMinReach()));
        assertSame(sheep, wolf.findTarget(R.string.allknown, wolf.getMinReach()));
    }

    @Test
    public void actionsEndAsLevelsJudgeThem() throws InterruptedException {
        GameEngine game = quietWorld();
        // eat: a hungry cow on grass eats, a full one does not start.
        Cow hungry = world(new Cow(), 2, 1), full = world(new Cow(), 8, 1);
        for (Cow c : new Cow[]{hungry, full}) {
            onTop(c, new Grass(0, 0));
            c.getRootZone().createItem(R.string.eat);
        }
        hungry.food = hungry.hungerThreshold;
        step(10, hungry, full);
        assertEquals(R.string.eat, hungry.getLabelId());
        assertTrue(hungry.getTotalEaten() > 0 && hungry.food > hungry.hungerThreshold);
        assertEquals(0, full.getTotalEaten());
        assertNotEquals(R.string.eat, full.getLabelId());

        // drink: a thirsty cow at water drinks.
        Cow thirsty = world(new Cow(), 2, 4);
        onTop(thirsty, new Water(0, 0));
        thirsty.getRootZone().createItem(R.string.drink);
        thirsty.water = thirsty.thirstThreshold;
        step(10, thirsty);
        assertEquals(R.string.drink, thirsty.getLabelId());
        assertTrue(thirsty.water > thirsty.thirstThreshold);

        // sleep: a tired cow sleeps and gains energy, a rested one does not.
        Cow tired = world(new Cow(), 14, 1), rested = world(new Cow(), 20, 1);
        tired.getRootZone().createItem(R.string.sleep);
        rested.getRootZone().createItem(R.string.sleep);
        tired.energy = tired.sleepThreshold;
        step(10, tired, rested);
        assertTrue(tired.isSleeping());
        assertTrue(tired.energy > tired.sleepThreshold + 30);
        assertFalse(rested.isSleeping());

        // attack: if in attack radius cow -> attack, as CowAttackTask wires its wolf.
        Wolf wolf = world(new Wolf(), 26, 1);
        Cow prey = onTop(wolf, new Cow());
        ConditionNode ifNear = (ConditionNode) wolf.getRootZone().createItem(R.string.ifinattackradius);
        ifNear.value = R.string.cow;
        ifNear.link(wolf.getRootZone().createItem(R.string.attack), Tile.Direction.jLEFT, true);
        float before = prey.baseScale;
        step(20, wolf);
        assertEquals(R.string.attack, wolf.getLabelId());
        assertTrue(prey.baseScale < before);

        // use item: a hungry hunter drinks its milk.
        Hunter hunter = world(new Hunter(), 32, 1);
        hunter.addItem(new MilkItem());
        hunter.getRootZone().createItem(R.string.useitem).value = R.string.milk;
        hunter.food = hunter.hungerThreshold;
        step(40, hunter);
        assertNull(hunter.findItem(R.string.milk, 1));
        assertTrue(hunter.food > hunter.hungerThreshold + 200);
    }
}
