/*
 * A water body that creatures drink from, each species drawing a fixed amount through takeDamage,
 * and that addWater refills up to its maximum. The size passed to the parent is a sixth of a game
 * day in ticks. A static counter follows live instances through the constructors and remove. It is
 * created with drawable false, and onTick does nothing.
 */
package app.entity;

import app.engine.GameEngine;
import app.engine.Item;
import app.engine.Actor;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

public class Water extends WorldObject {

    private static Animation[] sprites = new Animation[1];
    private static int waterCount;


    /**
     * Computed once when the class loads, using integer division; for example, 600 ticks per day
     * gives 100, so the game must already be set up by then.
     */
    public static final int unitSize = game.getTicksPerDay() / 6;

    private static int deadCount = 0;
    public int variant;

    public Water() {
        super(unitSize, 1f, 1f, R.string.water);
        this.drawable = false;
        // compactMode picks a cap of 0.5, otherwise 0.7; the scale is then set to 1.
        this.maxScale = GameEngine.compactMode ? 0.5f : 0.7f;
        this.setScale(1f);
        waterCount++;
    }

    public Water(float x, float y) {
        super(unitSize, x, y, R.string.water);
        this.drawable = false;
        this.maxScale = GameEngine.compactMode ? 0.5f : 0.7f;
        this.setScale(1f);
        waterCount++;
    }

    public static void registerAssets() {
        game.knownIds.add(R.string.water);
        game.costs.put(game.getString(R.string.water), 800f);
        game.drawableMap.put(R.string.water, R.drawable.water_head);
        game.typeRegistry.put(R.string.water, Water.class);
        sprites[0] = new Animation(1, game.renderer.loadTexture(R.drawable.waterunit));
        game.renderer.loadTexture(R.drawable.water_head);
        GameRenderer.spriteCache.put(R.string.water, sprites);
    }

    @Override
    public int getUseTime(Actor target, int itemId) {
        return 0;
    }

    @Override
    public int getCount() {
        return waterCount;
    }

    @Override
    public void remove() {
        waterCount--;
        deadCount++;
        super.remove();
    }

    @Override
    public void onTick() {
    }

    @Override
    public void resetCount() {
        waterCount = 0;
    }

    @Override
    public void onRelease() {
        deadCount = 0;
    }

    @Override
    public void releaseReferences() {
    }

    @Override
    public Animation getSprite() {
        return sprites[animIndex];
    }

    @Override
    public float onAttacked(Actor hitter, float damage) {
        baseScale -= damage;
        return 0;
    }

    @Override
    public int onHit(Actor hitter, int itemId) {
        return 0;
    }

    @Override
    public int getIconId() {
        return 0;
    }

    @Override
    public int onEaten(Creature creature) {
        // Returning -1 turns down any attempt to eat water.
        return -1;
    }

    // Существа пьют воду; количество зависит от вида
    @Override
    public int onDrunk(Creature otherSprite) {
        // Drinking from water that is already dead removes it through onDeath and returns -1.
        if (this.isDead()) {
            this.onDeath();
            return -1;
        }
        int damage = 0;
        // Cows and sheep return takeDamage(20) at once, while the other listed species set an
        // amount and share the call below; any unlisted species leaves damage at 0, so the water
        // is untouched and 0 is returned.
        switch (otherSprite.resourceId) {
            case R.string.cow:
            case R.string.sheep:
                return takeDamage(20);
            case R.string.wolf:
                damage = 50;
                break;
            case R.string.hunter:
            case R.string.child:
            case R.string.woman:
                damage = 100;
                break;
            case R.string.dog:
                damage = 60;
                break;
            case R.string.chiken:
            case R.string.hedgehog:
                damage = 25;
                break;
        }
        if (damage != 0) {
            return takeDamage(damage);
        }
        return 0;
    }

    @Override
    public void onDeath() {
        this.remove();
    }

    public void addWater(int points) {
        // Water is added only while below the maximum, and any excess is then clamped; for
        // example, with a maximum of 100, health 95 plus 10 becomes 105 and is clamped to 100, and
        // each call that adds water raises the scale by 0.01.
        if (health < maxHealth) {
            health += points;
            setScale(getScale() + 0.01f);
        }
        if (health > maxHealth) {
            health = maxHealth;
        }
    }

    @Override
    public int interact(Actor other, Item usedItem){
        return 0;
    }
}
