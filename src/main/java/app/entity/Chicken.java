/*
 * Defines a chicken creature that is either a hen or a cock, chosen at construction, along with
 * the static frame table and behavior program that all chickens share. registerChicken fills the
 * frame table that getSprite indexes by animIndex, so it must run before any chicken is drawn.
 * Each constructor derives the survival stats from getDelay, and the first chicken built fills the
 * shared Herd, which the spawn methods then copy into each new chicken's mainZone. Feathers double
 * as health: hunters pluck them in interact, tick regrows them one by one, and hens lay eggs from
 * update once they have eaten enough and the level counter allows more chickens.
 */
package app.entity;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.util.concurrent.CopyOnWriteArrayList;

import app.condition.ConditionNode;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.items.FeatherItem;
import app.behavior.RandomSource;

public class Chicken extends Creature implements Healthy {

    /**
     * Resource id that serves as the type key in the cost map, the type registry, the sprite cache
     * and the level counter.
     */
    private static final Integer chickenNameRes = R.string.chiken;
    /**
     * Live chicken count: each constructor adds one and remove takes one away. getCount returns
     * it, and canLayEgg compares it against the level counter.
     */
    private static int chickenCount = 0;
    private static int cockCount = 0;
    /**
     * Ten frame slots filled by registerChicken. Hen animations sit at even slots 0, 2, 6 and 8
     * plus the sitting frame at 4. Cock animations sit at odd slots 1, 3, 7 and 9 plus the scream
     * at 5.
     */
    private static Animation[] chickenFrames = new Animation[10];
    /**
     * One behavior program shared by every chicken. It is built only while it has no items, and
     * each spawned chicken copies its items.
     */
    private static Herd chickenBehavior = new Herd(R.string.survival, Actor.game.getString(chickenNameRes) + "-" + Actor.game.getString(R.string.survival));
    private boolean hen;
    int featherCount;
    transient int growthTicks;
    transient int maxFeathers;

    @Override
    protected void onChildBorn(Creature creature) {
        // The effect id here is 13; Wolf uses 4 in the same hook.
        spawnEffect(13);
    }

    @Override
    public void onSleepStep() {
        // Cocks show idle slot 1 while sleeping and hens show the sitting slot 4.
        animIndex = !hen ? 1 : 4;
    }

    // sits on top of its parent
    @Override
    protected void onUseStart() {
        animIndex = 4;
        Actor parent = getParent();
        setPosX(parent.posX);
        // Offsetting Y by the parent's scale places the chicken one scale unit above the parent's
        // position.
        setPosY(parent.posY + parent.scale);
    }

    @Override
    protected void onUseEnd() {
        animIndex = 0;
    }

    @Override
    protected void onMoveStart() {
        // Hens use walk slot 6 and cocks use walk slot 7.
        animIndex = this.hen ? 6 : 7;
    }

    @Override
    protected void onAttackStart() {
    }

    @Override
    protected void onIdleStart() {
        animIndex = !hen ? 1 : 0;
    }

    @Override
    protected void onMoveEnd() {
    }

    @Override
    protected void onEatEnd() {
    }

    @Override
    public int[] getFrameIds() {
        // Only cocks report a frame group, taken from the game's cockGroup; hens return null.
        if (!hen) {
            return new int[]{Actor.game.cockGroup};
        }
        return null;
    }

    @Override
    public Animation getSprite() {
        return chickenFrames[animIndex];
    }

    @Override
    public int interact(Actor user, Item item) {
        // Only a Hunter gets anything. The whole current feather count goes into one FeatherItem.
        // With 50 feathers the hunter receives amount 50 and the chicken drops to 0, at which
        // point isDead reports true until tick regrows a feather.
        if (user instanceof Hunter) {
            if (featherCount > 0) {
                Item feathers = new FeatherItem();
                feathers.amount = featherCount;
                featherCount = 0;
                ((Hunter) user).addItem(feathers);
            }
        }
        return 0;
    }

    /**
     * Health is the feather count, so the health bar shows 50 of 50 on a fresh chicken and empties
     * as feathers are plucked.
     */
    @Override
    public float getHealth() {
        return featherCount;
    }

    @Override
    public float getMaxHealth() {
        return maxFeathers;
    }

    @Override
    public int getIconId() {
        return R.drawable.feather;
    }

    @Override
    public boolean isDead() {
        return featherCount <= 0;
    }

    /**
     * No-argument constructor. Its sex is random: Math.random() > 0.1 makes about nine in ten
     * chickens hens.
     */
    public Chicken() {
        super(chickenNameRes);
        featherCount = 50;
        maxFeathers = 50;
        // hen must be set before getDelay is called further down, because getDelay and every stat
        // derived from it depend on it.
        this.hen = Math.random() > 0.1f;
        this.animated = true;
        this.frameDelay = 6;
        chickenCount++;
        this.tags.add(Integer.valueOf(R.string.eat));
        this.tags.add(Integer.valueOf(R.string.drink));
        // Cocks get the attack tag, a non-zero attack range and a larger scale; hens keep
        // attackRange 0.
        if (!this.hen) {
            this.tags.add(Integer.valueOf(R.string.attack));
            this.animIndex = 1;
            setLabel(Actor.game.getString(R.string.cock));
            this.maxScale = 0.8f;
        } else {
            setLabel(Actor.game.getString(R.string.chiken));
            this.animIndex = 0;
            this.maxScale = 0.7f;
        }
        setScale(this.maxScale);
        this.eatDuration = 100;
        this.drinkDuration = 100;
        this.sleepRate = 4.0f;
        this.speed = 0.016f;
        // The zoom value is 50 for hens and 80 for cocks; remove later sizes the dropped Meat from
        // getZoom.
        this.baseScale = setZoom(this.hen ? 50.0f : 80.0f);
        // health is the lifespan from getDelay. With 1500 ticks per day, a hen gets 1000 and a
        // cock gets 1500.
        this.health = getDelay();
        // Only hens get a breeding cooldown, set here to an eighth of a day; cocks keep 0.
        this.maxCooldown = this.hen ? Actor.game.getTicksPerDay() / 8 : 0;
        this.cooldown = this.maxCooldown;
        this.thinkInterval = 70;
        this.minReach = 0.2f;
        this.attackRange = this.hen ? 0.0f : 1.0f;
        this.viewRange = 1.5f;
        // With hen health 1000, maxWater is 500 and thirstThreshold is (int)(500*0.3) = 150.
        this.maxWater = this.health / 2;
        this.water = this.maxWater;
        this.thirstThreshold = (int) (this.maxWater * 0.3f);
        this.growthRate = 0.002f;
        // Energy and food both take a third of health. For 1000 that gives 333, with a
        // sleepThreshold of 99 and a hungerThreshold of (int)(333*0.4) = 133.
        this.maxEnergy = this.health / 3;
        this.energy = this.maxEnergy;
        this.sleepThreshold = (int) (this.maxEnergy * 0.3f);
        this.maxFood = this.health / 3;
        this.food = this.maxFood;
        this.hungerThreshold = (int) (this.maxFood * 0.4f);
        learnFood();
        // The first chicken built fills the shared program; later ones find it non-empty and skip
        // this step.
        if (chickenBehavior.getItems().size() == 0) {
            buildChickenBehavior();
        }
    }

    /**
     * Constructor with the sex given by the caller, used by spawnChickenInList. It sets the same
     * fields as the no-argument one, except the hen cooldown is a tenth of a day and maxWater is a
     * third of health.
     */
    public Chicken(boolean isHen) {
        super(chickenNameRes);
        this.featherCount = 50;
        this.maxFeathers = 50;
        this.hen = isHen;
        this.animated = true;
        chickenCount++;
        this.frameDelay = 6;
        this.tags.add(Integer.valueOf(R.string.eat));
        this.tags.add(Integer.valueOf(R.string.drink));
        if (!this.hen) {
            this.tags.add(Integer.valueOf(R.string.attack));
            this.animIndex = 1;
            setLabel(Actor.game.getString(R.string.cock));
            this.maxScale = 0.8f;
        } else {
            setLabel(Actor.game.getString(R.string.chiken));
            this.animIndex = 0;
            this.maxScale = 0.7f;
        }
        setScale(this.maxScale);
        this.eatDuration = 100;
        this.drinkDuration = 100;
        this.sleepRate = 4.0f;
        this.speed = 0.016f;
        this.baseScale = setZoom(this.hen ? 50.0f : 80.0f);
        this.health = getDelay();
        this.maxCooldown = this.hen ? Actor.game.getTicksPerDay() / 10 : 0;
        this.cooldown = this.maxCooldown;
        this.thinkInterval = 70;
        this.minReach = 0.2f;
        this.attackRange = this.hen ? 0.0f : 1.0f;
        this.viewRange = 1.5f;
        this.maxWater = this.health / 3;
        this.water = this.maxWater;
        this.thirstThreshold = (int) (this.maxWater * 0.3f);
        this.growthRate = 0.002f;
        this.maxEnergy = this.health / 3;
        this.energy = this.maxEnergy;
        this.sleepThreshold = (int) (this.maxEnergy * 0.3f);
        this.maxFood = this.health / 3;
        this.food = this.maxFood;
        this.hungerThreshold = (int) (this.maxFood * 0.4f);
        learnFood();
        if (chickenBehavior.getItems().size() == 0) {
            buildChickenBehavior();
        }
    }

    /**
     * Adds the chicken to the world before positioning it, then gives it its own copy of the
     * shared program items and attaches that zone to it.
     */
    public static Chicken spawnChicken(float x, float y) {
        Chicken ch = new Chicken();
        Actor.game.world.add(ch);
        ch.setPosX(x);
        ch.setPosY(y);
        ch.mainZone.copyItems(Chicken.chickenBehavior.getItems());
        ch.mainZone.attach(ch);
        return ch;
    }

    /**
     * Same as spawnChicken, except the chicken goes into the caller's list instead of the world
     * and its sex is fixed by the hen argument.
     */
    public static Chicken spawnChickenInList(float x, float y, boolean hen, CopyOnWriteArrayList<Actor> children) {
        Chicken ch = new Chicken(hen);
        children.add(ch);
        ch.setPosX(x);
        ch.setPosY(y);
        ch.mainZone.copyItems(Chicken.chickenBehavior.getItems());
        ch.mainZone.attach(ch);
        return ch;
    }

    /**
     * The program builds as follows. An exit node checks whether grass is seen; its false link
     * goes up to find. Its true link goes right to a touch check, whose true link leads to eat and
     * then sleep, and whose false link goes down to approach. Each node is added to the shared
     * Herd as it is created.
     */
    private static void buildChickenBehavior() {
        ConditionNode checkFood = new ConditionNode(R.string.ifsee);
        checkFood.value = R.string.grass;
        checkFood.slot = R.string.f0;
        chickenBehavior.addItem(checkFood);
        checkFood.isExit = true;
        Tile find = new Tile(R.string.find);
        checkFood.link(find, Tile.Direction.jUP, false);
        chickenBehavior.addItem(find);
        ConditionNode inTouch = new ConditionNode(R.string.ifintouch);
        inTouch.value = R.string.grass;
        inTouch.slot = R.string.f0;
        checkFood.link(inTouch, Tile.Direction.jRIGHT, true);
        chickenBehavior.addItem(inTouch);
        Tile eat = new Tile(R.string.eat);
        inTouch.link(eat, Tile.Direction.jRIGHT, true);
        chickenBehavior.addItem(eat);
        Tile sleep = new Tile(R.string.sleep);
        eat.attach(sleep, Tile.Direction.jRIGHT);
        chickenBehavior.addItem(sleep);
        Tile approach = new Tile(R.string.approach);
        inTouch.link(approach, Tile.Direction.jDOWN, false);
        chickenBehavior.addItem(approach);
    }

    public static void registerChicken() {
        // The cost of 800 is keyed by the localized chicken name, while the known-id list and the
        // type registry use the resource id.
        Actor.game.costs.put(Actor.resources.getString(R.string.chiken), 800.0f);
        Actor.game.knownIds.add(chickenNameRes);
        Actor.game.typeRegistry.put(chickenNameRes, Chicken.class);

        // loading assets
        chickenFrames[0] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.chiken_idle));
        chickenFrames[1] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.cock_idle));

        chickenFrames[2] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.chiken_eat));
        chickenFrames[3] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.cock_eat));

        chickenFrames[4] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.chiken_seat));
        chickenFrames[5] = new Animation(10, Actor.game.renderer.loadTexture(R.drawable.cock_scream));

        chickenFrames[6] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.chiken_go));
        chickenFrames[7] = new Animation(6, Actor.game.renderer.loadTexture(R.drawable.cock_walk));

        // The two death animations pass the extra true flag, which none of the other frames use.
        // getDeathAnimation picks slot 8 or 9 by sex.
        chickenFrames[8] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.chiken_death), true);
        chickenFrames[9] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.cock_death), true);

        Actor.game.renderer.loadTexture(R.drawable.chiken_head);
        // The frame array is published under the chicken resource id, so GameRenderer can look up
        // the same frames by type.
        GameRenderer.spriteCache.put(chickenNameRes, chickenFrames);
    }

    @Override
    public int getUseTime(Actor user, int itemId) {
        // Only a Hunter takes time to use a chicken, 50 ticks; a null or any other user gets 0.
        if (user == null) {
            return 0;
        }
        if (user instanceof Hunter) {
            return 50;
        }
        return 0;
    }

    @Override
    public int getDeathAnimation() {
        return hen ? 8 : 9;
    }

    @Override
    protected void learnFood() {
        // The four food types are added before the superclass runs its own learnFood step.
        knownFoodTypes.add(R.string.cereals);
        knownFoodTypes.add(R.string.worm);
        knownFoodTypes.add(R.string.grass);
        knownFoodTypes.add(R.string.flower);
        super.learnFood();
    }

    @Override
    public void remove() {
        // The chicken leaves Meat sized from its current zoom at its last position, then the live
        // count drops before the base removal.
        Actor.game.world.add(new Meat((int) getZoom(), getPosX(), getPosY()));
        chickenCount--;
        super.remove();
    }

    // feathers grow back one at a time every 200 ticks
    @Override
    public void tick() {
        // growthTicks counts 0 to 200 over 200 calls, so a feather regrows on every 201st tick.
        if (growthTicks >= 200) {
            if (featherCount < maxFeathers) {
                featherCount++;
                // This check runs after the increment, so raising 49 to 50 feathers picks no new
                // zone. Any lower count makes the chicken look up a zone by a random key and
                // switch to it if one is found.
                if (canGrowFeathers()) {
                    Herd program = findZone(RandomSource.next());
                    if (program != null) {
                        setTargetZone(program);
                    }
                }
            }
            growthTicks = 0;
        } else {
            growthTicks++;
        }
        // The base tick runs on every call, whether or not a feather grew.
        super.tick();
    }

    @Override
    public void resetCount() {
        chickenCount = 0;
    }

    @Override
    public int getMaxChildren() {
        return 5;
    }

    @Override
    public void onRelease() {
        cockCount = 0;
    }

    public boolean canGrowFeathers() {
        return featherCount < maxFeathers;
    }

    @Override
    public int getDelay() {
        // A hen lives two thirds of a day (1000 ticks at 1500 per day) and a cock lives a full
        // day.
        return hen ? (int) (Actor.game.getTicksPerDay() / 1.5f) : Actor.game.getTicksPerDay();
    }

    @Override
    public void signalWithDelay(int index, float power, Actor target, int delay) {
        // Hens ignore signals. A cock shows the scream frame at slot 5 and passes a fixed delay of
        // 2500 whatever delay it was given.
        if (!hen) {
            animIndex = 5;
            super.signalWithDelay(index, power, target, 2500);
        }
    }

    @Override
    public float onAttacked(Actor attacker, float damage) {
        // Damage reduces baseScale, and the 3 flash ticks mark the hit. Returning 0 means a
        // chicken never strikes back.
        baseScale -= damage;
        flashTicks = 3L;
        return 0.0f;
    }

    @Override
    public void breed() {
        // Only a hen below 5 children breeds. Each egg resets eatProgress and restarts the full
        // cooldown before the Egg enters the world.
        if (hen) {
            if (childCount < getMaxChildren()) {
                eatProgress = 0;
                childCount++;
                cooldown = maxCooldown;
                Egg egg = new Egg(this);
                Actor.game.world.add(egg);
            }
        }
    }

    @Override
    public int getCount() {
        return Chicken.chickenCount;
    }

    @Override
    public int onHit(Actor user, int itemId) {
        if (user instanceof Hunter) {
            // A hunter's hit sets thinkCounter to two below thinkInterval, which is 68 with the
            // interval of 70.
            thinkCounter = thinkInterval - 2;
        }
        return 0;
    }

    /**
     * All three conditions must hold: the cooldown has run out, the level counter for chickens
     * exceeds the live count, and eatProgress passes five eat durations (500 with eatDuration
     * 100).
     */
    public boolean canLayEgg() {
        boolean returnValue = false;
        if (!hen) {
            return returnValue;
        }
        int sc = game.level.getCounter(resourceId);
        int type = getCount();
        if (cooldown == 0 && sc > type && eatProgress > eatDuration * 5.0f) {
            returnValue = true;
        }
        return returnValue;
    }

    @Override
    public void update(float delta) {
        // Shows the eat frame, slot 2 for hens and 3 for cocks, and lays an egg whenever canLayEgg
        // allows it.
        animIndex = hen ? 2 : 3;
        if (canLayEgg()) {
            eatProgress = 0;
            breed();
        }
    }

}
