/*
 * Defines a small Hunter variant with reduced stats and a fixed day's worth of starting health.
 * The constructor sets its stats, raises the class-wide childCount and builds the shared survival
 * tree the first time any instance is made. Each tick first checks whether health has fallen below
 * 5. If so, it places a Woman or a Hunter at the same spot, chosen by the per-instance isFemale
 * flag, and removes itself before the inherited tick runs. remove() keeps childCount and
 * hunterCount in step with the world.
 */
package app.entity;

import app.engine.Herd;
import app.engine.Tile;
import app.condition.ConditionNode;
import com.zaldelia.lifecode.R;

public class Child extends Hunter {
    /**
     * Package-visible class-wide counter: incremented by each constructor, decremented by
     * remove(), and returned by getCount() for every instance alike.
     */
    static int childCount;
    private static int childName = R.string.child;
    private static int deathCount;
    /**
     * Read by getSprite() with animIndex as the index; every hook in this class sets animIndex to
     * 0.
     */
    private static Animation[] frames = new Animation[3];
    /**
     * One Herd is shared by all children, and its label is built in the static initializer, so
     * game must be set before this class is first loaded.
     */
    private static Herd behavior = new Herd(R.string.survival,
            game.getString(childName) + "-" + game.getString(R.string.survival));
    /**
     * Drawn once per instance with even odds; tick() uses it to choose whether a Woman or a Hunter
     * takes this child's place.
     */
    private boolean isFemale = Math.random() < 0.5;

    public Child() {
        resourceId = childName;
        tags.clear();
        tags.add(R.string.eat);
        tags.add(R.string.drink);

        inventorySlots = 7;
        carryCapacity = 10;
        stackLimit = 2;

        ++childCount;
        baseScale = setZoom(50.0f);
        attackPower = 10.0f;
        speed = 0.01f;
        viewRange = 4.0f;
        eatDuration = 30;
        drinkDuration = 30;
        attackCooldown = 40;
        thinkInterval = 20;
        minReach = 0.45f;

        setLabel(game.getString(childName) + spriteId);
        // Starting health is a full day of ticks, taken from the getDelay() override below.
        health = getDelay();
        // Water, energy and food each start at one third of a day's ticks. With 3000 ticks per
        // day, each is 1000, and the int casts give sleep and hunger thresholds of 300.
        water = maxWater = game.getTicksPerDay() / 3;
        energy = maxEnergy = game.getTicksPerDay() / 3;
        sleepRate = 4.5f;
        sleepThreshold = (int) (0.3f * maxEnergy);
        food = maxFood = game.getTicksPerDay() / 3;
        hungerThreshold = (int) (0.3f * maxFood);
        // The tree is built only while the shared Herd is still empty, so later children reuse the
        // same nodes.
        if (behavior.getItems().size() == 0) buildBehaviorTree();
    }

    // Shared decision tree: look for food, flee from wolves, eat and then sleep.
    private static void buildBehaviorTree() {
        Tile tile;
        // Root asks whether food is in sight. Its true branch goes right to the touch check on
        // food, and its false branch goes up to the wolf check. Node positions step in units of
        // 0.8.
        ConditionNode root = new ConditionNode(R.string.ifsee);
        root.value = R.string.food;
        behavior.addItem(root);
        root.isExit = true;

        ConditionNode uSee = new ConditionNode(R.string.ifsee);
        uSee.value = R.string.wolf;
        uSee.parent = root;
        uSee.downNeighbor = root;
        root.upNeighbor = uSee;
        root.falseNext = uSee;
        uSee.posY = 0.8f;
        behavior.addItem(uSee);

        Tile tFind = new Tile(R.string.find);
        tFind.parent = uSee;
        tFind.downNeighbor = uSee;
        uSee.upNeighbor = tFind;
        uSee.falseNext = tFind;
        tFind.posY = 1.6f;
        behavior.addItem(tFind);

        // Reached when a wolf is seen: touching it leads left to the runaway tile.
        ConditionNode uInflictDamage = new ConditionNode(R.string.ifintouch);
        uInflictDamage.value = R.string.wolf;
        uInflictDamage.parent = uSee;
        uInflictDamage.rightNeighbor = uSee;
        uSee.leftNeighbor = uInflictDamage;
        uSee.trueNext = uInflictDamage;
        uInflictDamage.posY = 0.8f;
        uInflictDamage.posX = -0.8f;
        behavior.addItem(uInflictDamage);

        tile = new Tile(R.string.runaway);
        tile.parent = uInflictDamage;
        tile.rightNeighbor = uInflictDamage;
        uInflictDamage.leftNeighbor = tile;
        uInflictDamage.trueNext = tile;
        tile.posY = 0.8f;
        tile.posX = -1.6f;
        behavior.addItem(tile);

        // Reached when food is seen: touching it leads to eat, otherwise the false branch leads
        // down to approach.
        ConditionNode uGather = new ConditionNode(R.string.ifintouch);
        uGather.value = R.string.food;
        uGather.parent = root;
        uGather.leftNeighbor = root;
        root.rightNeighbor = uGather;
        root.trueNext = uGather;
        uGather.posX = 0.8f;
        behavior.addItem(uGather);

        tile = new Tile(R.string.eat);
        tile.parent = uGather;
        tile.leftNeighbor = uGather;
        uGather.rightNeighbor = tile;
        uGather.trueNext = tile;
        tile.posX = 1.6f;
        behavior.addItem(tile);

        // Sleep is joined to the eat tile only as its right neighbour and parent link; no trueNext
        // or falseNext points at it.
        Tile tSleep = new Tile(R.string.sleep);
        tSleep.parent = tile;
        tSleep.leftNeighbor = tile;
        tile.rightNeighbor = tSleep;
        tSleep.posX = 2.4f;
        behavior.addItem(tSleep);

        tile = new Tile(R.string.approach);
        tile.parent = uGather;
        tile.upNeighbor = uGather;
        uGather.downNeighbor = tile;
        uGather.falseNext = tile;
        tile.posX = 0.8f;
        tile.posY = -0.8f;
        behavior.addItem(tile);
    }

    @Override
    protected void onMoveEnd() {
        animIndex = 0;
    }

    @Override
    public void remove() {
        // This does not call super.remove(). It adjusts childCount and hunterCount itself and
        // asks the game to drop the unit.
        --childCount;
        --hunterCount;
        game.removeUnit(this);
    }

    @Override
    public void tick() {
        // Grown up: replace this child with an adult of the matching kind.
        if (health - 5 < 0) {
            if (isFemale) Woman.spawn(getPosX(), getPosY());
            else Hunter.spawnHunter(getPosX(), getPosY());
            remove();
        }
        super.tick();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Clears the class-wide deathCount after the inherited release work.
        deathCount = 0;
    }

    @Override
    public int getDelay() {
        // One day of ticks; the constructor also uses it as starting health.
        return game.getTicksPerDay();
    }

    @Override
    public Animation getSprite() {
        // frames is indexed directly, so animIndex must stay within 0 to 2.
        return frames[animIndex];
    }

    @Override
    protected void notifyView() {
        animIndex = 0;
        super.notifyView();
    }

    @Override
    protected void onTalkStarted() {
        animIndex = 0;
    }

    @Override
    protected void onUseEnd() {
        animIndex = 0;
    }

    @Override
    public int getCount() {
        return childCount;
    }

}
