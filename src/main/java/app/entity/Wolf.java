/*
 * Defines the wolf, a meat-eating LearningCreature whose static frame table, cost and type entry
 * are set up by registerWolf, which must run before any wolf is drawn. The first wolf built fills
 * the shared Herd with a hunger-driven hunting program, and spawnWolf copies its items into each
 * new wolf's mainZone. Lifecycle hooks pick the animation slot, attacks fire back from onAttacked
 * when the attacker is in touch, and update plays a repeating effect and calls breed once canBreed
 * allows it. hitCounts records kills per target type.
 */
package app.entity;

import android.util.SparseIntArray;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.util.concurrent.CopyOnWriteArrayList;

import app.condition.ConditionNode;
import app.creature.LearningCreature;
import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;

public class Wolf extends LearningCreature {

    public static int wolfNameRes = R.string.wolf;
    /**
     * Live wolf count: the constructor adds one and remove takes one away. canBreed compares it
     * against the level counter.
     */
    private static int wolfCount = 0;
    private static int spawnCount = 0;
    private static Animation[] wolfFrames = new Animation[7];
    /**
     * Shared hunting program, built only while empty and copied by spawnWolf and copyBehaviorList.
     */
    public static Herd wolfBehavior = new Herd(R.string.survival, Actor.game.getString(wolfNameRes) + "-" + Actor.game.getString(R.string.survival));
    /**
     * Maps a target's resourceId to the number of kills. SparseIntArray.get returns 0 for a
     * missing key, so the first kill of a type stores 1.
     */
    private SparseIntArray hitCounts = new SparseIntArray();
    /**
     * Transient, so it starts at 0 after loading, and the next update fires the effect once the
     * tick count passes 15.
     */
    private transient long lastHowlTime;

    @Override
    protected void onChildBorn(Creature creature) {
        spawnEffect(4);
    }

    @Override
    protected void onMoveStart() {
        animIndex = 1;
    }

    @Override
    protected void onEatStart() {
        animIndex = 3;
    }

    @Override
    protected void onAttackStart() {
        animIndex = 2;
    }

    // counts hits per target type
    @Override
    protected void onTargetKilled(Actor s) {
        if (s != null) {
            int c = hitCounts.get(s.resourceId);
            hitCounts.put(s.resourceId, c + 1);
        }
    }

    /**
     * Adds the wolf to the caller's list instead of the world, positions it, and gives it its own
     * copy of the shared program items.
     */
    public static Wolf spawnWolf(float x, float y, CopyOnWriteArrayList<Actor> list) {
        Wolf wolf = new Wolf();
        list.add(wolf);
        wolf.setPosX(x);
        wolf.setPosY(y);
        wolf.mainZone.copyItems(Wolf.wolfBehavior.getItems());
        wolf.mainZone.attach(wolf);
        return wolf;
    }

    public Wolf() {
        super(wolfNameRes);
        tags.add(R.string.eat);
        tags.add(R.string.attack);
        animated = true;
        wolfCount++;
        setScale(1.0f);
        // toleranceX takes the current scale and toleranceY half of it: 1.0 and 0.5 at scale 1.0.
        toleranceY = (toleranceX = scale) * 0.5f;
        speed = 0.05f;
        baseScale = setZoom(200.0f);
        attackPower = 10.0f;
        // The lifespan from getDelay is seven days; at 1500 ticks per day that is 10500.
        health = getDelay();
        attackCooldown = 14;
        // The breeding cooldown is a quarter of a day, 375 ticks at 1500 per day.
        maxCooldown = Actor.game.getTicksPerDay() / 4;
        cooldown = maxCooldown;
        viewRange = 3.5f;
        eatDuration = 36;
        // Twice the eat duration: 72.
        drinkDuration = eatDuration * 2;
        thinkInterval = 35;
        growthRate = 0.002f;
        // Reduced mode lowers both minReach and attackRange from 0.6 to 0.2.
        float factor = GameEngine.reducedMode ? 0.2f : 0.6f;
        minReach = factor;
        attackRange = factor;
        learnFood();
        // Energy and water each last a full day. Sleep starts below 30% energy and thirst below
        // 40% water.
        maxEnergy = Actor.game.getTicksPerDay();
        energy = maxEnergy;
        sleepRate = 6.0f;
        sleepThreshold = (int) (maxEnergy * 0.3f);
        maxWater = Actor.game.getTicksPerDay();
        water = maxWater;
        thirstThreshold = (int) (maxWater * 0.4f);
        // Food is 0.8 of a day; at 1500 ticks that gives maxFood 1200 and a hungerThreshold of
        // 480.
        maxFood = (int) (Actor.game.getTicksPerDay() * 0.8f);
        food = maxFood;
        hungerThreshold = (int) (maxFood * 0.4f);
        // Only the first wolf built fills the shared program; later wolves skip this step.
        if (wolfBehavior.getItems().size() == 0) {
            Wolf.buildWolfBehavior();
        }
    }

    /**
     * Takes the damage and flashes for 3 ticks. Inside attack range it starts an attack unless
     * already attacking and returns attackPower; otherwise it returns 0.
     */
    @Override
    public float onAttacked(Actor attacker, float damage) {
        baseScale -= damage;
        flashTicks = 3L;
        if (isTouching(attacker)) {
            if (actionId != R.string.attack) {
                setAction(R.string.attack, attacker, 0, 0.0f);
            }
            return attackPower;
        }
        return 0.0f;
    }

    @Override
    public void signalWithDelay(int index, float power, Actor target, int delay) {
        // Action 0 shows the howling frame. The cooldown passed on is always 6000, whatever delay
        // was.
        if (index == 0) {
            animIndex = 6;
        }
        super.signalWithDelay(index, power, target, 6000);
    }

    @Override
    protected void onEatEnd() {
        animIndex = 0;
    }

    @Override
    protected void onMoveEnd() {
        animIndex = 0;
    }

    @Override
    protected float attackTarget() {
        // Effect 1 plays before the base attack works out the damage, which is passed back
        // unchanged.
        spawnEffect(1);
        return super.attackTarget();
    }

    @Override
    protected void onUseEnd() {
    }

    @Override
    protected void onIdleStart() {
        animIndex = 0;
    }

    @Override
    public void onSleepStep() {
        animIndex = 5;
    }

    @Override
    public int[] getFrameIds() {
        // Every wolf reports frame id 4, the same value as its death slot.
        return new int[]{4};
    }

    @Override
    public Animation getSprite() {
        return wolfFrames[animIndex];
    }

    @Override
    public int interact(Actor user, Item item) {
        // A wolf cannot be used, eaten, worked on or hit for any result: these four hooks all
        // return 0.
        return 0;
    }

    @Override
    public int onEaten(Creature creature) {
        return 0;
    }

    @Override
    public int getUseTime(Actor actor, int itemId) {
        return 0;
    }

    @Override
    public int onHit(Actor actor, int itemId) {
        return 0;
    }

    @Override
    public int getCount() {
        return wolfCount;
    }

    @Override
    public int getDeathAnimation() {
        return 4;
    }

    @Override
    protected void learnFood() {
        // Meat, poor meat and mushroom are added before the superclass runs its own learnFood
        // step.
        knownFoodTypes.add(R.string.meat);
        knownFoodTypes.add(R.string.poormeat);
        knownFoodTypes.add(R.string.mushroom);
        super.learnFood();
    }

    @Override
    public void remove() {
        // Like Chicken, a wolf leaves Meat sized from its zoom at its last position before the
        // live count drops.
        Actor.game.world.add(new Meat((int) getZoom(), getPosX(), getPosY()));
        wolfCount--;
        super.remove();
    }

    /**
     * Must run before any wolf is drawn. Frame slots match animIndex: 0 idle, 1 walk, 2 attack, 3
     * eat, 4 death (getDeathAnimation), 5 sleep, 6 howl.
     */
    public static void registerWolf() {
        Actor.game.knownIds.add(wolfNameRes);
        Actor.game.costs.put(Actor.game.getString(wolfNameRes), 2000.0f);
        Actor.game.typeRegistry.put(wolfNameRes, Wolf.class);
        wolfFrames[0] = new Animation(3, Actor.game.renderer.loadTexture(R.drawable.wolf_idle));
        wolfFrames[1] = new Animation(6, Actor.game.renderer.loadTexture(R.drawable.wolf_walk));
        wolfFrames[2] = new Animation(7, Actor.game.renderer.loadTexture(R.drawable.wolf_attack));
        wolfFrames[3] = new Animation(5, Actor.game.renderer.loadTexture(R.drawable.wolf_eat));
        wolfFrames[4] = new Animation(7, Actor.game.renderer.loadTexture(R.drawable.wolf_death), true);
        wolfFrames[5] = new Animation(6, Actor.game.renderer.loadTexture(R.drawable.wolf_sleep));
        wolfFrames[6] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.wolf_howling));
        Actor.game.renderer.loadTexture(R.drawable.wolf_head);
        // Maps the wolf name to its head image in the game's drawable map; Chicken loads its head
        // texture but makes no such mapping.
        Actor.game.drawableMap.put(R.string.wolf, R.drawable.wolf_head);
        GameRenderer.spriteCache.put(wolfNameRes, wolfFrames);
    }

    @Override
    protected void onUseStart() {
    }

    public static CopyOnWriteArrayList<Tile> copyBehaviorList() {
        // CopyOnWriteArrayList.clone makes a shallow copy, so the new list holds the same Tile
        // objects as the shared program. Adding to or removing from the copy leaves the shared
        // list alone, but changing a Tile in it changes it in both.
        return (CopyOnWriteArrayList<Tile>) Wolf.wolfBehavior.getItems().clone();
    }

    @Override
    public void resetCount() {
        Wolf.wolfCount = 0;
    }

    @Override
    public void onRelease() {
        Wolf.spawnCount = 0;
    }

    public SparseIntArray getHitCounts() {
        return hitCounts;
    }

    @Override
    public void update(float delta) {
        // Sets the eat frame at slot 3 on every update call.
        animIndex = 3;
        long t = Actor.game.getTickCount();
        // howl at most once every 15 ticks
        if (t - lastHowlTime > 15) {
            spawnEffect(3);
            frameIndex = 0;
            lastHowlTime = t;
        }
        if (canBreed()) {
            eatProgress = 0;
            breed();
        }
    }

    public boolean canBreed() {
        // Breeding needs eatProgress above 1.5 times the zoom (300 if getZoom() returns 200), a
        // finished cooldown, and a level counter above the live wolf count.
        if (eatProgress > 1.5f * getZoom()) {
            if (cooldown == 0) {
                if (Actor.game.level.getCounter(resourceId) > getCount()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getMaxChildren() {
        return 2;
    }

    @Override
    public int getDelay() {
        return Actor.game.getTicksPerDay() * 7;
    }

    /**
     * The program builds as follows. The exit node checks hunger, and its false link leads to
     * sleep. Its true link checks for seen meat. If meat is in touch, the wolf eats it; otherwise
     * it approaches it. With no meat it checks for seen prey: with no prey it goes to find, and
     * with prey it tests the attack radius for cow, attacking when inside and approaching
     * otherwise.
     */
    private static void buildWolfBehavior() {
        ConditionNode food = new ConditionNode(R.string.ifhungry);
        wolfBehavior.addItem(food);
        food.isExit = true;
        Tile sleep = new Tile(R.string.sleep);
        food.link(sleep, Tile.Direction.jLEFT, false);
        wolfBehavior.addItem(sleep);
        ConditionNode seeMeat = new ConditionNode(R.string.ifsee);
        seeMeat.value = R.string.meat;
        food.link(seeMeat, Tile.Direction.jRIGHT, true);
        wolfBehavior.addItem(seeMeat);
        ConditionNode seePrey = new ConditionNode(R.string.ifsee);
        seePrey.value = R.string.prey;
        seeMeat.link(seePrey, Tile.Direction.jUP, false);
        wolfBehavior.addItem(seePrey);
        ConditionNode inAttack = new ConditionNode(R.string.ifinattackradius);
        // This node tests the attack radius against cow, while the seePrey check above uses prey.
        inAttack.value = R.string.cow;
        seePrey.link(inAttack, Tile.Direction.jLEFT, true);
        wolfBehavior.addItem(inAttack);
        Tile findPrey = new Tile(R.string.find);
        seePrey.link(findPrey, Tile.Direction.jUP, false);
        wolfBehavior.addItem(findPrey);
        Tile attackPrey = new Tile(R.string.attack);
        inAttack.link(attackPrey, Tile.Direction.jLEFT, true);
        wolfBehavior.addItem(attackPrey);
        Tile approachPrey = new Tile(R.string.approach);
        inAttack.link(approachPrey, Tile.Direction.jUP, false);
        wolfBehavior.addItem(approachPrey);
        ConditionNode inTouchMeat = new ConditionNode(R.string.ifintouch);
        inTouchMeat.value = R.string.meat;
        seeMeat.link(inTouchMeat, Tile.Direction.jRIGHT, true);
        wolfBehavior.addItem(inTouchMeat);
        Tile eatMeat = new Tile(R.string.eat);
        eatMeat.value = R.string.meat;
        inTouchMeat.link(eatMeat, Tile.Direction.jRIGHT, true);
        wolfBehavior.addItem(eatMeat);
        Tile approachMeat = new Tile(R.string.approach);
        inTouchMeat.link(approachMeat, Tile.Direction.jDOWN, false);
        wolfBehavior.addItem(approachMeat);
    }
}
