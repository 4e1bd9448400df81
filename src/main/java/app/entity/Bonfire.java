/*
 * A fire object that burns one unit of fuel per tick and removes itself when the fuel runs out,
 * while breathe shifts the world's CO2 and O2. Creatures that eat or drink from it lose 10
 * baseScale before the parent handlers run. Drawing forces a white unit colour around the parent
 * draw and restores the ambient colour afterwards.
 */
package app.entity;

import android.opengl.GLES20;

import app.engine.Item;
import app.engine.Actor;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

public class Bonfire extends WorldObject {
    private static Animation[] sprites = new Animation[1];
    private static final Integer nameRes = R.string.bonfire;
    private static int extinguishedCount = 0;
    private static int liveCount;
    /**
     * Per-call amounts passed to addCo2 and addO2 in breathe.
     */
    private static float co2Change = 0.8f;
    private static float o2Change =-0.1f;

    /**
     * At one unit per onTick, 800 fuel keeps the fire alive for 800 ticks before remove is called.
     */
    private int fuel = 800; // Запас топлива (время горения)

    public Bonfire() {
        super(300, 1f, 1f, nameRes);

        this.setLabel("костёр" + spriteId);
        this.setScale(0.5f);
    }

    public static void registerAssets() {
        sprites[0] = new Animation(1, game.renderer.loadTexture(R.drawable.ashes));
    }

    @Override
    public int getUseTime(Actor target, int itemId) {
        return 0;
    }

    @Override
    public int getCount() {
        return liveCount;
    }

    @Override
    public void remove() {
        super.remove();
        // Counted after the parent removal; a tick that finds fuel at or below zero goes through
        // here.
        extinguishedCount++;
    }

    @Override
    public void onTick() {
        fuel--;
        if (fuel <= 0) {
            // Костер погас
            remove();
        }
    }

    @Override
    public void resetCount() {
    }

    @Override
    public void onRelease() {
        extinguishedCount = 0;
    }

    @Override
    public void releaseReferences() {
    }

    @Override
    public Animation getSprite() {
        return sprites[animIndex];
    }

    @Override
    public void breathe() {
        // Each fire adds 0.8 CO2 and -0.1 O2. If addO2 returns 0 (no O2 left), baseScale drops
        // by 5.
        game.addCo2(co2Change);
        float o2Left = game.addO2(o2Change);
        if (o2Left == 0f) {
            baseScale-=5f;
        }
    }

    @Override
    public float onAttacked(Actor hitter, float damage) {
        // Attacks leave the fire unchanged and always report 10.
        return 10f;
    }

    @Override
    public int onHit(Actor hitter, int itemId) {
        return 0;
    }

    @Override
    public int getIconId() {
        return R.drawable.ashes;
    }

    @Override
    public int onEaten(Creature creature) {
        // Entering or leaving the fire shrinks the creature's baseScale by 10, and each path
        // delegates to the parent's matching handler.
        creature.baseScale -= 10f;
        return super.onEaten(creature);
    }

    @Override
    public int onDrunk(Creature creature) {
        creature.baseScale -= 10f;
        return super.onDrunk(creature);
    }

    @Override
    public void onDeath() {
        // Calls the parent remove directly, so a death by this path skips this class's remove and
        // does not raise extinguishedCount.
        super.remove();
    }

    @Override
    public void draw() {
        // A white uniform keeps the parent draw untinted, and the ambient colour is restored
        // afterwards so the objects drawn later keep it.
        GLES20.glUniform4f(GameRenderer.unitColorLocation, 1f, 1f, 1f, 1f);
        super.draw();
        GameRenderer.setAmbientColor();
    }

    @Override
    public int interact(Actor other, Item usedItem){
        return 0;
    }
}
