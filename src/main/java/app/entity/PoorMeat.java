/*
 * Spoiling meat on the ground. Each onTick counts down its lifetime, after which it removes
 * itself, and a blowfly timer that spawns a fly near it each time it runs out. Creatures eat it
 * through onEaten, where the bite size depends on the eater's type and the eater records the item
 * when its bite finishes the meat. Static counters track live and removed pieces.
 */
package app.entity;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import app.engine.GameEngine;
import app.engine.Item;
import app.engine.ObjectManager;
import app.engine.Actor;

public class PoorMeat extends WorldObject {
    /**
     * liveCount rises in both constructors and falls in remove; deadCount rises in remove and is
     * zeroed by onRelease.
     */
    private static int liveCount, deadCount;
    private static Animation[] animations = new Animation[1];
    /**
     * Example: 600 ticks per day gives blowflyInterval 100 and lifeTime 200. One blowfly appears at
     * call 100, and the meat is removed at call 200 before a second spawn.
     */
    private int blowflyInterval = game.getTicksPerDay() / 6;
    /**
     * Starts full, so the first blowfly appears only after a whole interval.
     */
    private int blowflyTimer = blowflyInterval;
    private int lifeTime = game.getTicksPerDay() / 3;

    public PoorMeat() {
        // Default size 400 at position 1,1.
        super(400, 1.0f, 1.0f, R.string.poormeat);
        // The label joins the localized name with the sprite id.
        setLabel(game.getString(this.resourceId) + this.spriteId);
        this.maxScale = GameEngine.compactLayout ? 0.3f : 0.4f;
        setScale(maxScale);
        // Lowers the depth by 0.01 relative to the default.
        setDepth(getDepth() - 0.01f);
        liveCount++;
    }

    public PoorMeat(int zoom, float posX, float posY) {
        super(zoom, posX, posY, R.string.poormeat);
        setLabel(game.getString(resourceId) + spriteId);
        this.maxScale = GameEngine.compactLayout ? 0.3f : 0.4f;
        setScale(maxScale);
        setDepth(getDepth() - 0.01f);
        liveCount++;
    }

    /**
     * The size is truncated to int, so 2.9 becomes 2.
     */
    public static void spawnAt(float x, float y, float size) {
        PoorMeat meat = new PoorMeat((int) size, x, y);
        game.world.add(meat);
    }

    // Инициализация, регистрация в справочниках
    public static void registerAssets() {
        game.costs.put(game.getString(R.string.poormeat), 800.0f);
        game.knownIds.add(R.string.poormeat);
        game.drawableMap.put(R.string.poormeat, R.drawable.poormeat_head);
        ObjectManager.classRegistry.put(PoorMeat.class.getSimpleName(), PoorMeat.class);
        game.typeRegistry.put(R.string.poormeat, PoorMeat.class);
        animations[0] = new Animation(1, game.renderer.loadTexture(R.drawable.poormeat));
        game.renderer.loadTexture(R.drawable.poormeat_head);
        GameRenderer.spriteCache.put(R.string.poormeat, animations);
    }

    @Override
    public int getUseTime(Actor other, int itemId) {
        return 0;
    }

    // При удалении обновляем счётчики
    @Override
    public void remove() {
        liveCount--;
        deadCount++;
        super.remove();
    }

    @Override
    public void onTick() {
        // Both counters drop before either check, and the lifetime check runs first, so on a call
        // where both expire the meat is removed and no fly spawns.
        blowflyTimer--;
        lifeTime--;
        if (lifeTime <= 0) {
            remove();
            return;
        }
        if (blowflyTimer <= 0) {
            // The fly appears at a random offset of up to 0.5 on each axis.
            Blowfly.spawn(getPosX() + ((float) Math.random() - 0.5f), getPosY() + ((float) Math.random() - 0.5f));
            blowflyTimer = blowflyInterval;
        }
    }

    @Override
    public void resetCount() {
        liveCount = 0;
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
        return animations[animIndex];
    }

    @Override
    public float onAttacked(Actor other, float damage) {
        this.baseScale -= damage;
        return 0;
    }

    @Override
    public int onHit(Actor other, int itemId) {
        return 0;
    }

    @Override
    public int getIconId() {
        return R.drawable.meat_head;
    }

    @Override
    public int onEaten(Creature entity) {
        // Meat that is already dead returns -1 and takes no damage.
        if(isDead())
            return -1;
        int damage = 0;
        // Damage per eater type: 10, 30, 7 or 1; any other eater does 0.
        switch (entity.resourceId) {
            case R.string.hunter:
            case R.string.woman:
                damage = takeDamage(10);
                break;
            case R.string.wolf:
            case R.string.dog:
                damage = takeDamage(30);
                break;
            case R.string.child:
                damage = takeDamage(7);
                break;
            case R.string.chiken:
            case R.string.hedgehog:
                damage = takeDamage(1);
                break;
        }
        // The eater counts the item only when its own bite killed the meat.
        if(isDead()) {
            entity.countItemType(resourceId);
        }
        return damage;
    }

    @Override
    public void onDeath() {
        // Calls the parent remove directly, so this path leaves liveCount and deadCount unchanged.
        super.remove();
    }

    @Override
    public int interact(Actor player, Item item) {
        return 0;
    }

    @Override
    public int getCount() {
        // Returns the shared live count. resetCount resets it to zero.
        return liveCount;
    }
}
