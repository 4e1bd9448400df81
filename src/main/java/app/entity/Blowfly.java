/*
 * A small flying creature that grows from a tiny scale toward a cap set by the current screen,
 * fires effect 11 at intervals while it lives, and removes itself when selected. The constructor
 * sets health to getDelay() (200) and copies that value into max energy and max food, then
 * learnFood makes poormeat its only known food. A static counter follows live instances: each
 * constructor call raises it, remove lowers it, and resetCount zeroes it. Most lifecycle hooks are
 * empty, so its behaviour comes from onTick, select and onAttacked.
 */
package app.entity;

import app.engine.GameEngine.Screen;
import app.engine.Item;
import app.engine.Actor;
import com.zaldelia.lifecode.R;

public class Blowfly extends Creature {

    private static Animation[] sprites = new Animation[1];
    private static final Integer nameRes = R.string.blowfly;
    private static int deadCount = 0;
    /**
     * Number of live blowflies, returned by getCount.
     */
    private static int blowflyCount;

    private int effectInterval = 189; // Интервал между вызовами spawnEffect(11), в тиках
    private int effectTimer; // Тиков до следующего вызова

    public Blowfly() {
        super(R.string.blowfly);
        blowflyCount++;
        this.setScale(0.010f);
        // The cap is 0.05 on the main menu or scPole screen and 0.2 elsewhere; starting at 0.010
        // with onTick adding 0.003, an in-game blowfly reaches 0.2 after about 64 ticks and can
        // pass the cap by less than one step.
        this.maxScale = game.screen == Screen.scMainMenu || game.screen ==
                Screen.scPole ? 0.05f : 0.2f;
        this.speed = 0.012f;
        this.baseScale = this.setZoom(20f);
        // Health has to be set here first, because the energy and food maximums below are copied
        // from it.
        this.health = getDelay();
        this.thinkInterval = 500;
        this.setLabel(game.getString(this.resourceId) + spriteId);
        this.maxEnergy = health;
        this.energy = maxEnergy;
        this.maxFood = health;
        this.food = maxFood;
        learnFood();
    }

    /**
     * The unit is added to the world before its position is set.
     */
    public static void spawn(float x, float y) {
        Actor unit = new Blowfly();
        game.world.add(unit);
        unit.setPosX(x);
        unit.setPosY(y);
    }

    /**
     * Must run before any getSprite call, because sprites[0] is only filled here; the cost of 500
     * is keyed by the localized name.
     */
    public static void registerAssets() {
        game.costs.put(game.getString(nameRes), 500f);
        sprites[0] = new Animation(1, game.renderer.loadTexture(R.drawable.blowfly));
        game.renderer.loadTexture(R.drawable.blowfly_head);
    }

    @Override
    protected void onAttackStart() {
    }

    @Override
    public int getUseTime(Actor target, int itemId) {
        return 0;
    }

    @Override
    protected void onMoveStart() {
    }

    @Override
    protected void onUseStart() {
    }

    @Override
    protected void learnFood() {
        knownFoodTypes.add(R.string.poormeat);
    }

    @Override
    protected void onEatEnd() {
    }

    @Override
    protected void onMoveEnd() {
    }

    @Override
    public void remove() {
        blowflyCount--;
        super.remove();
    }

    @Override
    public void onTick() {
        super.onTick();
        if (this.getScale() < this.maxScale) {
            this.setScale(this.getScale() + 0.003f);
        }
        // effectTimer starts at 0, so the first tick already fires the effect, and after that it
        // fires every 189 ticks.
        effectTimer--;
        if (effectTimer <= 0) {
            spawnEffect(11);
            effectTimer = effectInterval;
        }
    }

    @Override
    public void resetCount() {
        blowflyCount = 0;
    }

    @Override
    public int getMaxChildren() {
        return 0;
    }

    @Override
    public void onRelease() {
        deadCount = 0;
    }

    @Override
    public int getDelay() {
        return 200;
    }

    @Override
    public void update(float delta) {
    }

    @Override
    public Animation getSprite() {
        // The sprites array holds a single entry, so animIndex has to be 0.
        return sprites[animIndex];
    }

    @Override
    public int select(int x) {
        // Selecting plays effect 14, zeroes baseScale, and then removes the blowfly, which also
        // lowers the live count.
        spawnEffect(14);
        this.baseScale = 0;
        remove();
        return 0;
    }

    @Override
    public float onAttacked(Actor hitter, float damage) {
        // Damage comes straight off baseScale and 0 is returned.
        baseScale -= damage;
        return 0;
    }

    @Override
    public int onHit(Actor hitter, int itemId) {
        return 0;
    }

    @Override
    protected void onUseEnd() {
    }

    @Override
    protected void onIdleStart() {
    }

    @Override
    protected void onChildBorn(Creature unit) {
    }

    @Override
    public void onSleepStep() {
    }

    @Override
    public int getCount() {
        return blowflyCount;
    }

    @Override
    public int[] getFrameIds() {
        // The single frame id 11 matches the effect id used in onTick.
        return new int[]{11};
    }

    @Override
    public int interact(Actor other, Item usedItem){
        return 0;
    }
}
