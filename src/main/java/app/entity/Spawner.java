/*
 * A stationary actor that counts down a timer on each tick and, when the timer runs out, creates
 * one unit of a randomly chosen type. The new unit is placed on the spawner's own position. The
 * static spawnerCount tracks how many spawners exist. Damage only shrinks baseScale, and most
 * other callbacks do nothing.
 */
package app.entity;

import app.engine.Item;
import app.engine.Actor;
import com.zaldelia.lifecode.R;

/**
 * spawnerCount rises in the constructor, falls in remove and is zeroed by resetCount. getCount
 * returns it.
 */
public class Spawner extends Actor {private static int spawnerCount, cachedCount;
    private static final Integer nameResId = R.string.arka;
    private static Animation[] animations = new Animation[1];
    /**
     * Used to reset the timer after each spawn, so spawns come 1000 ticks apart.
     */
    private int spawnDelay = 1000;
    /**
     * Starts at the full delay, so a new spawner waits 1000 ticks before its first spawn.
     */
    private int spawnTimer = 1000;

    public Spawner(){
        super(nameResId);
        spawnerCount++;
        baseScale = setZoom(1120f);
    }

    @Override
    public int getUseTime(Actor s, int itemId) {
        return 0;
    }

    @Override
    public float onAttacked(Actor target, float damage) {
        // Attacks only lower baseScale and report 0 back.
        baseScale -= damage;
        return 0;
    }

    @Override
    public int onHit(Actor attacker, int itemId) {
        return 0;
    }

    @Override
    public void afterLoad() {

    }

    @Override
    public void remove() {
        // The base removal runs first, and the count is lowered only after it returns.
        super.remove();
        spawnerCount--;
    }

    @Override
    public void onTick() {
        spawnTimer--;
        // Using <= instead of == means a timer already at or below zero still triggers on this
        // tick.
        if(spawnTimer <= 0) {
            Actor creature = null;
            // Math.random is in [0, 1), so times 9 and truncated it gives 0 to 8, each with about
            // a one-in-nine chance. For example, 0.5 gives 4.5, which becomes 4 and picks a
            // hedgehog.
            switch ((int)(Math.random() * 9)) {
                case 0:
                    creature = game.createUnit(R.string.cow);
                    break;
                case 1:
                    creature = game.createUnit(R.string.wolf);
                    break;
                case 2:
                    creature = game.createUnit(R.string.sheep);
                    break;
                case 3:
                    creature = game.createUnit(R.string.hunter);
                    break;
                case 4:
                    creature = game.createUnit(R.string.hedgehog);
                    break;
                case 5:
                    creature = game.createUnit(R.string.zomby);
                    break;
                case 6:
                    creature = game.createUnit(R.string.chiken);
                    break;
                case 7:
                    creature = game.createUnit(R.string.woman);
                    break;
                case 8:
                    creature = game.createUnit(R.string.dog);
                    break;
            }
            // When createUnit returns null, nothing is placed and no effect plays, but the timer
            // still resets below.
            if(creature != null) {
                creature.setPosX(getPosX());
                creature.setPosY(getPosY());
                spawnEffect(0);
            }
            // Reset on every expiry, whether or not a unit was made.
            spawnTimer = spawnDelay;
        }
    }

    @Override
    public void resetCount() {
        spawnerCount = 0;
    }

    @Override
    public void onRelease() {
        // Only cachedCount is reset here, while resetCount clears spawnerCount.
        cachedCount = 0;
    }

    @Override
    public void releaseReferences() {

    }

    @Override
    public void syncCamera() {

    }

    @Override
    public void onInit() {

    }

    @Override
    public Animation getSprite() {
        return animations[animIndex];
    }

    @Override
    public int interact(Actor s, Item tool) {
        return 0;
    }

    @Override
    public int getCount() {
        return spawnerCount;
    }
}
