/*
 * Defines a slow, long-lived creature that eats almost every other kind of unit. The constructor
 * sets its stats, learns the food list, builds the shared standard tree once and attaches a copy
 * to mainZone. register() must run first: it loads the four animation strips that getSprite()
 * indexes and records the type, cost and head icon. Damage from onAttacked() and select() both
 * reduce baseScale. remove() drops 50 units of poor meat where the zombie stood.
 */
package app.entity;

import app.engine.Herd;
import app.engine.Item;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.condition.ConditionNode;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

public class Zombie extends Creature {

    private static int zombieName = R.string.zomby;
    private static int zombieCount;
    /**
     * Raised in remove() and cleared by onRelease().
     */
    private static int killCount;
    /**
     * Filled in register(): 0 idle, 1 walk, 2 attack, 3 death. getSprite() reads it by animIndex,
     * so register() must run before any zombie is drawn.
     */
    private static Animation[] frames = new Animation[4];
    /**
     * A single Herd shared by every zombie; its label is built at class load, so game must be
     * ready by then.
     */
    private static Herd behavior = new Herd(R.string.standart,
            game.getString(zombieName) + "-" + game.getString(R.string.standart));

    public Zombie() {
        super(zombieName);

        maxScale = 1;
        frameDelay = 9;
        setScale(1.0f);
        tags.add(R.string.attack);

        ++zombieCount;
        // Twenty days of ticks, from getDelay().
        health = getDelay();
        // With scale 1.0 these give a tolerance of 0.5 across and 1.0 vertically.
        toleranceX = 0.5f * scale;
        toleranceY = scale;
        animated = true;
        speed = 0.01f;
        baseScale = setZoom(500.0f);
        attackPower = 5.0f;
        attackCooldown = 10;
        attackRange = 0.6f;
        viewRange = 4.0f;
        thinkInterval = 80;
        minReach = 0.6f;

        learnFood();
        if (behavior.getItems().size() == 0) buildBehavior();
        mainZone.copyItems(behavior.getItems());
        mainZone.attach(this);
    }

    public static Zombie create(float x, float y) {
        Zombie result = new Zombie();
        game.world.add(result);
        result.setPosX(x);
        result.setPosY(y);
        result.mainZone.copyItems(behavior.getItems());
        result.mainZone.attach(result);
        return result;
    }

    private static void buildBehavior() {
        // Root checks for visible food. Linked with true, approach sits below it, with attack
        // attached below approach. Linked with false, find sits to its left.
        ConditionNode root = new ConditionNode(R.string.ifsee);
        root.value = R.string.food;
        behavior.addItem(root);
        root.isExit = true;

        Tile tApproach = new Tile(R.string.approach);
        root.link(tApproach, Tile.Direction.jDOWN, true);
        behavior.addItem(tApproach);

        Tile tAffect = new Tile(R.string.attack);
        tApproach.attach(tAffect, Tile.Direction.jDOWN);
        behavior.addItem(tAffect);

        Tile tFind = new Tile(R.string.find);
        root.link(tFind, Tile.Direction.jLEFT, false);
        behavior.addItem(tFind);
    }

    /**
     * Registers the type under its simple class name and its string id with a cost of 1200. It
     * then fills frames 0 to 3 and maps the head drawable for the type id.
     */
    public static void register() {
        game.costs.put(game.getString(zombieName), 1200.0f);
        game.knownIds.add(zombieName);
        ObjectManager.classRegistry.put(Zombie.class.getSimpleName(), Zombie.class);
        game.typeRegistry.put(zombieName, Zombie.class);
        frames[0] = new Animation(3, game.renderer.loadTexture(R.drawable.zombie_idle));
        frames[1] = new Animation(6, game.renderer.loadTexture(R.drawable.zombie_walk));
        frames[2] = new Animation(7, game.renderer.loadTexture(R.drawable.zombie_attack));
        frames[3] = new Animation(9, game.renderer.loadTexture(R.drawable.zombie_death), true);

        game.renderer.loadTexture(R.drawable.zomby_head);
        game.drawableMap.put(R.string.zomby, R.drawable.zomby_head);

        GameRenderer.spriteCache.put(zombieName, frames);
    }

    @Override
    protected void onAttackStart() {
        // Effect 22 is also the single id returned by getFrameIds().
        spawnEffect(22);
        animIndex = 2;
    }

    @Override
    public int getUseTime(Actor other, int itemId) {
        return 0;
    }

    @Override
    protected void onMoveStart() {
        animIndex = 1;
    }

    @Override
    protected void onUseStart() {
    }

    @Override
    public int getDeathAnimation() {
        return 3;
    }

    @Override
    protected void learnFood() {
        // All these types are added before super.learnFood() runs, so the inherited step sees them
        // already in knownFoodTypes.
        knownFoodTypes.add(R.string.mushroom);
        knownFoodTypes.add(R.string.meat);
        knownFoodTypes.add(R.string.poormeat);
        knownFoodTypes.add(R.string.flower);
        knownFoodTypes.add(R.string.hunter);
        knownFoodTypes.add(R.string.woman);
        knownFoodTypes.add(R.string.child);
        knownFoodTypes.add(R.string.hedgehog);
        knownFoodTypes.add(R.string.cow);
        knownFoodTypes.add(R.string.sheep);
        knownFoodTypes.add(R.string.dom);
        knownFoodTypes.add(R.string.dog);
        knownFoodTypes.add(R.string.chiken);
        knownFoodTypes.add(R.string.arka);
        knownFoodTypes.add(R.string.egg);
        knownFoodTypes.add(R.string.wolf);
        super.learnFood();
    }

    @Override
    protected void onEatEnd() {
    }

    @Override
    protected void onMoveEnd() {
        animIndex = 0;
    }

    @Override
    public void remove() {
        --zombieCount;
        ++killCount;
        // The meat is placed at the current position before super.remove() runs.
        PoorMeat.spawnAt(getPosX(), getPosY(), 50);
        super.remove();
    }

    @Override
    public void resetCount() {
        zombieCount = 0;
    }

    @Override
    public int getMaxChildren() {
        return 0;
    }

    @Override
    public void onRelease() {
        killCount = 0;
    }

    @Override
    public int getDelay() {
        // Twenty days of ticks, which is also the starting health.
        return game.getTicksPerDay() * 20;
    }

    @Override
    public void update(float dt) {
    }

    @Override
    public Animation getSprite() {
        return frames[animIndex];
    }

    @Override
    public int select(int by) {
        // Each select costs 50 baseScale. From 500 that is ten selects to depletion if nothing
        // else lowers it. super.select() is called even after remove().
        spawnEffect(14);
        baseScale -= 50;
        if (isDepleted()) remove();
        return super.select(by);
    }

    @Override
    public boolean isDepleted() {
        // Either baseScale at or below zero, or health at or below zero, counts as depleted.
        return baseScale <= 0 || health <= 0;
    }

    @Override
    public float onAttacked(Actor other, float damage) {
        // baseScale shrinks by damage on every call, touching or not. Damage is returned only on
        // contact.
        baseScale -= damage;
        flashTicks = 3;
        // On contact the attacker gets attackPower (5) back as counter damage; otherwise 0.
        if (isTouching(other)) return attackPower;
        else return 0;
    }

    @Override
    public int onHit(Actor other, int itemId) {
        return 0;
    }

    @Override
    protected void onUseEnd() {
    }

    @Override
    protected void onIdleStart() {
        animIndex = 0;
    }

    @Override
    protected void onChildBorn(Creature other) {
    }

    @Override
    public void onSleepStep() {
    }

    @Override
    public int interact(Actor other, Item item) {
        return 0;
    }

    @Override
    public int getCount() {
        return zombieCount;
    }

    @Override
    public int[] getFrameIds() {
        return new int[]{22};
    }

}
