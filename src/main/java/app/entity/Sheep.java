/*
 * A grazing creature whose wool doubles as its health. Wool regrows one unit per growth cycle up
 * to maxWool, and a Hunter can take all of it through interact. That leaves the sheep naked, and
 * every animation choice then switches to its naked variant. All sheep share the static behaviour
 * tree rootTask, which the first constructor fills through buildTasks and which spawn and spawnIn
 * copy into each new sheep's mainZone. getSprite reads the animations array by animIndex, so
 * registerResources must fill that array before any sheep is drawn.
 */
package app.entity;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.items.WoolItem;
import app.condition.ConditionNode;
import app.behavior.RandomSource;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import java.util.concurrent.CopyOnWriteArrayList;

public class Sheep extends Creature implements Healthy {
    /**
     * sheepCount rises in the constructor, falls in remove and is zeroed by resetCount. getCount
     * returns it.
     */
    private static int sheepCount, totalCount;
    /**
     * Serves as the key for knownIds, typeRegistry and spriteCache, and its localized text is the
     * key for costs.
     */
    private static final Integer nameResId = R.string.sheep;
    /**
     * One behaviour tree shared by every sheep. The first constructor builds it, and each spawned
     * sheep loads it into its mainZone. It is set up when the class loads, so Actor.game must
     * already exist.
     */
    public static Herd rootTask = new Herd(R.string.survival, Actor.game.getString(nameResId) + "-" + Actor.game.getString(R.string.survival));
    /**
     * Full and naked pairs: idle 0/1, eat 2/3, death 4/5, walk 6/7 and sleep 8/9. The even index
     * is used while wool is on and the odd index while naked.
     */
    private static Animation[] animations = new Animation[10];
    private boolean naked;

    @Override
    protected void onAttackStart() {

    }

    /**
     * Counts ticks toward the next wool unit and resets to 0 each time a cycle completes in
     * onTick.
     */
    transient float growthTimer;
    /**
     * Also serves as getMaxHealth, so health runs from 0 to 15.
     */
    transient int maxWool = 15;
    int wool;

    public Sheep() {
        super(nameResId);
        sheepCount++;
        wool = maxWool;
        tags.add(R.string.eat);
        tags.add(R.string.drink);
        animated = true;
        eatDuration = 80;
        drinkDuration = 80;
        sleepRate = 5;
        speed = 0.025f;
        baseScale = setZoom(100f);
        // Health starts at one day's worth of ticks, taken from getDelay.
        health = getDelay();
        // canBreed needs cooldown at zero, so a new sheep starts held off. With 1000 ticks per
        // day it starts at 200.
        cooldown = maxCooldown = game.getTicksPerDay() / 5;
        thinkInterval = 70;
        // In compact mode the sheep must get within 0.1 instead of 0.3, and attacks use the same
        // distance.
        minReach = GameEngine.compactMode ? 0.1f : 0.3f;
        attackRange = minReach;
        viewRange = 2f;
        maxScale = 0.8f;
        setScale(0.8f);
        // toleranceX takes the scale just set and toleranceY is 60% of it, so at a scale of 0.8 it
        // is 0.48.
        toleranceY = (toleranceX = scale) * 0.6f;
        // With 1000 ticks per day, water, energy and food each start at 500. Thirst and sleep
        // thresholds are 150, the hunger threshold is 200, and each is truncated to an int.
        maxWater = game.getTicksPerDay() / 2;
        water = maxWater;
        thirstThreshold = (int) (maxWater * 0.3f);
        growthRate = 0.002f;
        maxEnergy = game.getTicksPerDay() / 2;
        energy = maxEnergy;
        sleepThreshold = (int) (maxEnergy * 0.3f);
        maxFood = game.getTicksPerDay() / 2;
        food = maxFood;
        hungerThreshold = (int) (maxFood * 0.4f);
        learnFood();
        // Only the first sheep, which finds the shared tree empty, builds it, and later sheep
        // reuse it.
        if (rootTask.getItems().size() == 0)
            buildTasks();
    }

    /**
     * The sheep joins the world before it gets its position, and its mainZone gets a copy of the
     * shared tree's items before attach binds the zone to this sheep.
     */
    public static Sheep spawn(float x, float y) {
        Sheep s = new Sheep();
        game.world.add(s);
        s.setPosX(x);
        s.setPosY(y);
        s.mainZone.copyItems(rootTask.getItems());
        s.mainZone.attach(s);
        return s;
    }

    /**
     * Works the same as spawn, but adds the sheep to the given list instead of the game world.
     */
    public static Sheep spawnIn(float x, float y, CopyOnWriteArrayList<Actor> level) {
        Sheep s = new Sheep();
        level.add(s);
        s.setPosX(x);
        s.setPosY(y);
        s.mainZone.copyItems(rootTask.getItems());
        s.mainZone.attach(s);
        return s;
    }

    /**
     * Builds the tree that runs if-see-food, then find above it. To the right comes if-in-touch,
     * which leads right to eat, then to sleep, and down to approach. The eat and sleep tiles are
     * joined with attach rather than link.
     */
    private static void buildTasks() {
        ConditionNode seeFood = new ConditionNode(R.string.ifsee);
        seeFood.value = R.string.food;
        seeFood.slot = R.string.f0;
        rootTask.addItem(seeFood);
        // Marks the first condition as an exit node of the tree.
        seeFood.isExit = true;

        Tile find = new Tile(R.string.find);
        seeFood.link(find, Tile.Direction.jUP, false);
        rootTask.addItem(find);

        ConditionNode inTouch = new ConditionNode(R.string.ifintouch);
        inTouch.value = R.string.food;
        inTouch.slot = R.string.f0;
        seeFood.link(inTouch, Tile.Direction.jRIGHT, true);
        rootTask.addItem(inTouch);

        Tile eat = new Tile(R.string.eat);
        inTouch.link(eat, Tile.Direction.jRIGHT, true);
        rootTask.addItem(eat);

        Tile sleep = new Tile(R.string.sleep);
        eat.attach(sleep, Tile.Direction.jRIGHT);
        rootTask.addItem(sleep);

        Tile approach = new Tile(R.string.approach);
        inTouch.link(approach, Tile.Direction.jDOWN, false);
        rootTask.addItem(approach);
    }

    /**
     * Registers the type under nameResId with a cost of 1000 and loads all ten textures. The head
     * texture is loaded but not stored in the array.
     */
    public static void registerResources() {
        game.knownIds.add(nameResId);
        game.costs.put(game.getString(nameResId), 1000f);
        game.typeRegistry.put(nameResId, Sheep.class);
        animations[0] = new Animation(3, game.renderer.loadTexture(R.drawable.sheep_idlefull));
        animations[1] = new Animation(3, game.renderer.loadTexture(R.drawable.sheep_nakedidle));
        animations[2] = new Animation(6, game.renderer.loadTexture(R.drawable.sheep_eatfull));
        animations[3] = new Animation(6, game.renderer.loadTexture(R.drawable.sheep_nakedeat));
        // The third argument sets looping on, which only the two death animations use.
        animations[4] = new Animation(7, game.renderer.loadTexture(R.drawable.sheep_deathfull), true);
        animations[5] = new Animation(7, game.renderer.loadTexture(R.drawable.sheep_nakeddeath), true);
        animations[6] = new Animation(6, game.renderer.loadTexture(R.drawable.sheep_walkfull));
        animations[7] = new Animation(6, game.renderer.loadTexture(R.drawable.sheep_nakedwalk));
        animations[8] = new Animation(7, game.renderer.loadTexture(R.drawable.sheep_sleepfull));
        animations[9] = new Animation(7, game.renderer.loadTexture(R.drawable.sheep_nakedsleep));
        game.renderer.loadTexture(R.drawable.sheep_head);
        GameRenderer.spriteCache.put(nameResId, animations);
    }

    /**
     * Returns 0 without an actor. A Hunter gets 100 while the sheep still has wool, and every
     * other case returns -1, including a Hunter facing a naked sheep.
     */
    @Override
    public int getUseTime(Actor s, int itemId) {
        if (s == null)
            return 0;
        if (s instanceof Hunter)
            if (!naked)
                return 100;
        return -1;
    }

    @Override
    public float onAttacked(Actor target, float damage) {
        // Damage lowers baseScale rather than wool, and the sheep flashes for 3 ticks.
        baseScale -= damage;
        flashTicks = 3;
        // Math.random is above 0.9 about one time in ten, so the effect shows on roughly 10% of
        // attacks.
        if (Math.random() > 0.9f) {
            spawnEffect(13);
        }
        return 0;
    }

    @Override
    public int onHit(Actor attacker, int itemId) {
        if (attacker instanceof Hunter)
            thinkCounter = thinkInterval - 2;
        return 0;
    }

    @Override
    protected void onMoveStart() {
        animIndex = naked ? 7 : 6;
    }

    @Override
    protected void onUseStart() {

    }

    @Override
    public int getDeathAnimation() {
        return naked ? 5 : 4;
    }

    @Override
    protected void learnFood() {
        knownFoodTypes.add(R.string.flower);
        knownFoodTypes.add(R.string.grass);
        super.learnFood();
    }

    @Override
    protected void onEatEnd() {

    }

    @Override
    protected void onMoveEnd() {

    }

    @Override
    public void remove() {
        // The meat is sized by getZoom and dropped at the sheep's spot before the count falls and
        // the base removal runs.
        game.world.add(new Meat((int) getZoom(), getPosX(), getPosY()));
        sheepCount--;
        super.remove();
    }

    @Override
    public void onTick() {
        // wool grows back one unit every 100 ticks
        if (growthTimer >= 100) {
            // When wool is already full, the cycle only clears naked, so the flag can't stay set
            // on a full sheep.
            if (wool < maxWool) {
                wool++;
                // When wool becomes full again, the sheep leaves its naked state and picks a
                // random zone through findZone. If findZone returns null, the current target
                // stays. Starting from zero wool, this takes 15 cycles.
                if (isWoolFull()) {
                    naked = false;
                    Herd targetTask = findZone(RandomSource.next());
                    if (targetTask != null)
                        setTargetZone(targetTask);
                }
            } else {
                naked = false;
            }
            growthTimer = 0;
        } else {
            growthTimer++;
        }
        // The wool logic runs first on every tick, and then the base creature tick runs.
        super.onTick();
    }

    @Override
    public void resetCount() {
        // Only sheepCount is reset here, while onRelease resets totalCount.
        sheepCount = 0;
    }

    @Override
    public int getMaxChildren() {
        return 2;
    }

    public boolean canBreed() {
        // Breeding needs three things: the level's counter for this type above the live sheep
        // count, eatProgress above 1.3 times the zoom, and a finished cooldown. For example, at
        // zoom 100, eatProgress must exceed 130.
        return game.level.getCounter(resourceId) > getCount()
                && eatProgress > getZoom() * 1.3f
                && cooldown == 0;
    }

    @Override
    public void onRelease() {
        totalCount = 0;
    }

    public boolean isWoolFull() {
        return wool >= maxWool;
    }

    @Override
    public int getDelay() {
        return game.getTicksPerDay();
    }

    @Override
    public boolean isDead() {
        // Wool stands in for health, so wool of zero or less reports dead.
        return wool <= 0;
    }

    @Override
    public void update(float deltaTime) {
        // Every update selects the eat animation for the current wool state.
        animIndex = naked ? 3 : 2;
        if (canBreed()) {
            // eatProgress is cleared before breeding, so the next update fails the eatProgress
            // test until the sheep has eaten again.
            eatProgress = 0;
            breed();
        }
    }

    @Override
    public Animation getSprite() {
        return animations[animIndex];
    }

    @Override
    public float getMaxHealth() {
        return maxWool;
    }

    @Override
    protected void onUseEnd() {
    }

    @Override
    protected void onIdleStart() {
        animIndex = naked ? 1 : 0;
    }

    @Override
    public int getCount() {
        return sheepCount;
    }

    @Override
    public int[] getFrameIds() {
        return new int[]{13};
    }

    @Override
    protected void onChildBorn(Creature child) {
        spawnEffect(13);
    }

    @Override
    public void onSleepStep() {
        animIndex = naked ? 9 : 8;
    }

    @Override
    public int interact(Actor s, Item tool) {
        // Only a Hunter can shear, and only while wool remains.
        if (s instanceof Hunter)
            if (wool > 0) {
                Item t = new WoolItem();
                // The item carries the whole fleece, so a full sheep gives an amount of 15.
                t.amount = wool;
                // Wool is cleared and the naked flag set only if the hunter accepts the item. In
                // that case the method returns -1, and a refused item leaves the sheep unchanged
                // and returns 0.
                if (((Hunter) s).addItem(t)) {
                    wool = 0;
                    naked = true;
                    return -1;
                }
            }
        return 0;
    }

    @Override
    public int getIconId() {
        return R.drawable.woolitem_head;
    }

    @Override
    public float getHealth() {
        // Together with getMaxHealth this gives a health ratio of wool / 15.
        return wool;
    }
}
