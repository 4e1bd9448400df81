/*
 * Defines a flower creature that never has children and is grazed, harvested or watered. Flowers
 * enter play through spawn, which adds them to the world, or spawnInto, which adds them to a
 * caller-supplied list; both use the (x, y) constructor. Its life is carried by baseScale:
 * getHealth returns it, isDead tests it, and consume and onAttacked lower it. Static counters
 * shared by every flower track live and removed flowers, and breathe shifts the world's gas levels
 * once per call.
 */
package app.entity;

import app.engine.GameEngine;
import app.engine.Item;
import app.engine.Actor;
import app.items.FlowerItem;
import app.level.FlowerWateringTask;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import java.util.concurrent.CopyOnWriteArrayList;

public class Flower extends Creature implements Healthy {

    private static int flowerCount, removedCount;
    private static final Integer flowerId = R.string.flower;
    private static Animation[] sprites = new Animation[4];
    private static float o2Change = 0.016f;
    private static float co2Change = -0.14f;

    public static Flower spawn(float x, float y) {
        Flower flower = new Flower(x, y);
        Actor.game.world.add(flower);
        return flower;
    }
    public static Flower spawnInto(float x, float y, CopyOnWriteArrayList<Actor> list) {
        Flower flower = new Flower(x, y);
        list.add(flower);
        return flower;
    }

    public Flower() {
        super(flowerId);
        flowerCount++;
        // Picks from the first three sprites only, since sprites.length - 1 is 3; the (x, y)
        // constructor below picks from all four.
        animIndex = (int) (Math.random() * (sprites.length - 1));
        baseScale = setZoom(20);
        attackPower = 1;
        attackCooldown = 49;
        speed = 0.003f;
        thinkInterval = 285;
        eatDuration = 70;
        viewRange = 0.0f;
        minReach = 0.3f;
        attackRange = 0.3f;
        // Health starts at getDelay, five days of ticks, but getHealth and isDead read baseScale
        // instead.
        health = getDelay();
        setLabel(label);
        // In the main menu a flower grows to 0.34 here and to 0.35 in the (x, y) constructor; on
        // other screens it grows to 0.5.
        maxScale = Actor.game.screen == GameEngine.Screen.scMainMenu? 0.34f: 0.5f;
        setScale(0.1f);
        growthRate = 0.001f;
        // Water holds a quarter day of ticks and the thirst threshold is 30% of it: with 2400
        // ticks per day that gives 600 and 180.
        maxWater = Actor.game.getTicksPerDay() / 4;
        water = maxWater;
        thirstThreshold = (int)(maxWater * 0.3f);
    }

    public Flower(float x, float y) {
        super(flowerId);
        flowerCount++;
        setPosX(x);
        setPosY(y);
        animIndex = (int) (Math.random() * sprites.length);
        baseScale = setZoom(20);
        attackPower = 1;
        attackCooldown = 49;
        speed = 0.003f;
        thinkInterval = 285;
        eatDuration = 70;
        viewRange = 0.0f;
        minReach = 0.3f;
        attackRange = 0.3f;
        health = getDelay();
        setLabel(label);
        maxScale = Actor.game.screen == GameEngine.Screen.scMainMenu? 0.35f: 0.5f;
        setScale(0.1f);
        growthRate = 0.001f;
        maxWater = Actor.game.getTicksPerDay() / 4;
        water = maxWater;
        thirstThreshold = (int) (maxWater * 0.3f);
    }

    /**
     * Must run before flowers are drawn, since it fills all four sprites that animIndex can
     * select.
     */
    public static void registerFlower() {
        Actor.game.knownIds.add(flowerId);
        Actor.game.costs.put(Actor.game.getString(flowerId), 500f);
        Actor.game.typeRegistry.put(flowerId, Flower.class);
        sprites[0] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.flower1));
        sprites[1] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.flower2));
        sprites[2] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.flower3));
        sprites[3] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.flower4));
        Actor.game.renderer.loadTexture(R.drawable.flower_head);
        GameRenderer.spriteCache.put(flowerId, sprites);
    }

    @Override
    public int getUseTime(Actor other, int itemId) {
        if (other == null) {
            return 0;
        }
        // Only a Hunter needs time with a flower, 20 ticks; null and other actors get 0.
        if (other instanceof Hunter) {
            return 20;
        }
        return 0;
    }

    @Override
    protected void onIdleStart() {

    }


    @Override
    protected void onMoveStart() {

    }

    @Override
    public void onSleepStep() {
    }
    @Override
    protected void onUseStart() {

    }
    @Override
    protected void onEatEnd() {

    }
    @Override
    protected void onMoveEnd() {
    }
    @Override
    protected void onChildBorn(Creature child) {
    }
    @Override
    protected void onUseEnd() {
    }
    @Override
    public void remove() {
        // Counters change before super.remove. They are static, shared by every flower.
        flowerCount--;
        removedCount++;
        super.remove();
    }
    @Override
    public void resetCount() {
        flowerCount = 0;
    }
    @Override
    public void onRelease() {
        removedCount = 0;
    }

    @Override
    public Animation getSprite() {
        return sprites[animIndex];
    }

    @Override
    public void update(float pixelRatio) {
    }
    @Override
    public int select(int x) {
        // while the watering task is active, selecting the flower refills its water
        if (Actor.game.level instanceof FlowerWateringTask) {
            water = maxWater;
            spawnEffect(12);
        }
        return super.select(x);
    }

    @Override
    public float getMaxHealth() {
        // The maximum health is the zoom level, while current health is baseScale.
        return getZoom();
    }

    @Override
    public void breathe() {
        // Each added flower shifts the world's CO2 by -0.14 and O2 by +0.016.
        Actor.game.addCo2(co2Change);
        Actor.game.addO2(o2Change);
    }

    @Override
    public float onAttacked(Actor other, float damage) {
        // Attacks shrink baseScale, which is the flower's health, and flash it for 3 ticks; the
        // return value is always 0.
        baseScale -= damage;
        flashTicks = 3;
        return 0;
    }

    @Override
    public int onHit(Actor other, int itemId) {
        return 0;
    }

    @Override
    public int getIconId() {
        return R.drawable.flower_head;
    }

    @Override
    public int onEaten(Creature other) {
        if (isDead()) {
            return -1;
        }
        int score = 0;
        int p = other.resourceId;
        // Only chickens, cows and sheep eat flowers. consume takes all remaining health, so one
        // visit kills. The score is baseScale truncated to int.
        if (p == R.string.chiken || p == R.string.cow || p == R.string.sheep) {
            score = consume((int) baseScale);
        }
        if (isDead()) {
            other.countItemType(resourceId);
        }
        return score;
    }

    @Override
    public float getHealth() {
        return baseScale;
    }

    /**
     * The damage value does not drive the state change: baseScale drops to 0, so the flower dies,
     * and damage is only echoed back as the score.
     */
    public int consume(int damage) {
        baseScale = 0;
        return damage;
    }

    @Override
    public boolean isDead() {
        // A flower counts as dead once its size is at or below zero.
        return baseScale <= 0;
    }

    @Override
    public int getMaxChildren() {
        return 0;
    }

    @Override
    public int interact(Actor other, Item item) {
        // A Hunter harvests the flower into a FlowerItem and the flower is removed, returning -1;
        // other actors get 0 and nothing changes.
        if (other instanceof Hunter) {
            FlowerItem flower = new FlowerItem();
            if (other instanceof Hunter) ((Hunter) other).addItem(flower);
            spawnEffect(0);
            remove();
            return -1;
        }
        return 0;
    }

    @Override
    public int getCount() {
        return flowerCount;
    }

    @Override
    protected float attackTarget() {
        // The visual effect plays before the base attack runs.
        spawnEffect(5);
        return super.attackTarget();
    }

    @Override
    public int getDelay() {
        // With 2400 ticks per day this is 12000.
        return Actor.game.getTicksPerDay() * 5;
    }

    @Override
    public int[] getFrameIds() {
        return null;
    }

    @Override
    protected void onAttackStart() {
    }

}
