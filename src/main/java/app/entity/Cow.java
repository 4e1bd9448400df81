/*
 * Models a cow whose health is its milk level. update adds one unit of milk per interval, heads
 * for a randomly chosen zone once milk is full, spawns an effect periodically and breeds when
 * canBreed allows. interact hands milk to a hunter one unit at a time. All cows start from one
 * shared decision tree, built by the first constructor call and copied into each cow's mainZone
 * when it is spawned. reset later grows a cow's own copy by one random node. Removal drops Meat
 * and updates the shared counters.
 */
package app.entity;

import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import app.condition.ConditionNode;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.engine.Toggleable;
import app.items.MilkItem;
import app.behavior.RandomSource;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cow extends Creature implements Healthy, Toggleable {
    /**
     * Raised in the constructor, lowered in remove, and zeroed by resetCount.
     */
    private static int cowCount;
    /**
     * Raised in remove and zeroed by onRelease.
     */
    private static int deadCowCount;
    /**
     * Amounts added to CO2 and O2 on each breathe call.
     */
    private static float co2Change = 0.4f;
    private static float o2Change = -0.045f;
    private boolean milkReady = false;
    /**
     * Game tick of the last periodic effect; transient, so it restarts from zero after loading.
     */
    private transient long lastTick;
    /**
     * Slots: 0 idle, 1 walk, 2 eat, 3 sleep, 4 death, matching the animIndex values set in the
     * callbacks and getDeathAnimation.
     */
    private static Animation[] animations = new Animation[5];
    /**
     * Shared template tree; every cow copies its items rather than using them directly.
     */
    public static Herd tree = new Herd(R.string.survival, Actor.resources.getString(R.string.cow) +
            "-" + Actor.resources.getString(R.string.survival));
    // Жизнь зависит от количества молока
    int milkLevel;          // Текущий уровень молока
    transient int maxMilk = 10;   // Макс. объем молока
    /**
     * Accumulates update deltas until milkInterval is reached.
     */
    transient float milkTimer;
    transient float milkInterval; // Интервал производства молока
    public Cow() {
        super(R.string.cow);
        cowCount++;
        frameDelay = 7;
        tags.add(R.string.eat);
        tags.add(R.string.drink);
        this.animated = true;
        milkInterval = 400;
        // Параметры поведения
        setScale(1.0f);
        this.toleranceX = scale;
        this.toleranceY = scale * 0.6f;
        this.eatDuration = 200;
        this.drinkDuration = 200;
        this.sleepRate = 5.0f;
        this.speed = 0.03f;
        baseScale = setZoom(200);
        // Starts health at getDelay, which is two days of ticks.
        this.health = getDelay();
        // Example: 700 ticks per day gives a breeding cooldown of 100.
        this.maxCooldown = game.getTicksPerDay() / 7;
        this.cooldown = maxCooldown;
        this.thinkInterval = 20;
        this.minReach = game.compactLayout ? 0.3f : 0.55f;
        attackRange = minReach;
        viewRange = 3.1f;
        growthRate = 0.0015f;
        maxEnergy = game.getTicksPerDay() / 2;
        energy = maxEnergy;
        // Example: 700 ticks per day gives maxEnergy 350 and a sleep threshold of 105.
        sleepThreshold = (int)(maxEnergy * 0.3f);
        maxFood = game.getTicksPerDay() / 4;
        food = maxFood;
        maxWater = game.getTicksPerDay() / 2;
        water = maxWater;
        thirstThreshold = (int)(maxWater * 0.4f);
        hungerThreshold = (int)(maxFood * 0.4f);
        learnFood();
        // The check makes only the first cow build the shared tree.
        if (tree.getItems().size() == 0) {
            buildDecisionTree();
        }
    }
    /**
     * Adds the cow to game.world, then copies the shared tree into its mainZone before attaching
     * the zone, so the cow starts with the default behaviour.
     */
    public static Cow create(float x, float y) {
        Cow cow = new Cow();
        game.world.add(cow);
        cow.setPosX(x);
        cow.setPosY(y);
        cow.mainZone.copyItems(tree.getItems());
        cow.mainZone.attach(cow);
        return cow;
    }

    /**
     * Same as create, but the cow goes into the given list instead of game.world.
     */
    public static Cow spawnAt(float x, float y, CopyOnWriteArrayList<Actor> sprites) {
        Cow cow = new Cow();
        sprites.add(cow);
        cow.setPosX(x);
        cow.setPosY(y);
        cow.mainZone.copyItems(tree.getItems());
        cow.mainZone.attach(cow);
        return cow;
    }

    // Дерево решений по умолчанию: найти еду, съесть её и поспать
    private static void buildDecisionTree() {
        ConditionNode ifSee = new ConditionNode(R.string.ifsee);
        ifSee.value = R.string.food;
        ifSee.slot = R.string.f0;
        tree.addItem(ifSee);
        ifSee.isExit = true;
        Tile find = new Tile(R.string.find);
        ifSee.link(find, Tile.Direction.jUP, false);
        tree.addItem(find);
        ConditionNode ifInTouch = new ConditionNode(R.string.ifintouch);
        ifInTouch.value = R.string.food;
        ifInTouch.slot = R.string.f0;
        ifSee.link(ifInTouch, Tile.Direction.jRIGHT, true);
        tree.addItem(ifInTouch);
        Tile eat = new Tile(R.string.eat);
        ifInTouch.link(eat, Tile.Direction.jRIGHT, true);
        tree.addItem(eat);
        Tile sleep = new Tile(R.string.sleep);
        eat.attach(sleep, Tile.Direction.jRIGHT);
        tree.addItem(sleep);
        Tile approach = new Tile(R.string.approach);
        ifInTouch.link(approach, Tile.Direction.jDOWN, false);
        tree.addItem(approach);
    }

    /**
     * Must run before any cow is drawn, since getSprite indexes the array filled here.
     */
    public static void registerAssets() {
        game.costs.put(game.getString(R.string.cow), 1000.0f);
        game.knownIds.add(R.string.cow);
        game.typeRegistry.put(R.string.cow, Cow.class);
        animations[0] = new Animation(3, game.renderer.loadTexture(R.drawable.cow_idle));
        animations[1] = new Animation(6, game.renderer.loadTexture(R.drawable.cow_walk));
        animations[2] = new Animation(6, game.renderer.loadTexture(R.drawable.cow_eat));
        animations[3] = new Animation(7, game.renderer.loadTexture(R.drawable.cow_sleep));
        animations[4] = new Animation(7, game.renderer.loadTexture(R.drawable.cow_death), true);
        GameRenderer.spriteCache.put(R.string.cow, animations);
        game.renderer.loadTexture(R.drawable.cow_head);
    }

    @Override
    protected void onAttackStart() {

    }

    @Override
    public int getUseTime(Actor other, int itemId) {
        // Returns 60 only for a Hunter when there is milk and the cow is neither tired, thirsty
        // nor hungry; otherwise 0.
        if (other == null) return 0;
        if (other instanceof Hunter && milkLevel > 0) {
            if (!isTired() && !isThirsty() && !isHungry()) return 60;
        }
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
        return 4;
    }

    @Override
    protected void learnFood() {
        knownFoodTypes.add(R.string.grass);
        knownFoodTypes.add(R.string.mushroom);
        knownFoodTypes.add(R.string.flower);
        super.learnFood();
    }

    @Override
    protected void onEatEnd() {
        animIndex = 0;
    }

    @Override
    protected void onMoveEnd() {
        animIndex = 0;
    }

    // Дроп при смерти
    @Override
    public void remove() {
        // The meat is sized from the cow's zoom and placed where the cow stood, before the
        // counters change.
        Meat meat = new Meat((int)getZoom(), getPosX(), getPosY());
        game.world.add(meat);
        deadCowCount++;
        cowCount--;
        super.remove();
    }

    @Override
    public void resetCount() {
        cowCount = 0;
    }

    @Override
    public int getMaxChildren() {
        return 10;
    }

    /**
     * Example: level counter 5, 3 live cows, cooldown 0 and eatProgress above 1.3 times the zoom
     * allows breeding.
     */
    public boolean canBreed() {
        if (game.level == null)
            return false;
        int count = game.level.getCounter(resourceId);
        int type = getCount();
        return cooldown == 0 && count > type && eatProgress > getZoom() * 1.3f;
    }

    @Override
    public void onRelease() {
        deadCowCount = 0;
    }

    public boolean isMilkFull() {
        // Needs exact equality; update raises milkLevel only while it is below maxMilk, so it
        // stops at 10.
        return milkLevel == maxMilk;
    }

    // Добавляет случайный узел к одному из узлов дерева, у которых есть свободное место
    @Override
    public void reset() {
        ArrayList<Tile> nodes = new ArrayList<>();
        for (Tile item : mainZone.getItems()) {
            if (item.hasCapacity())
                nodes.add(item);
        }
        // With no node that has capacity, the new random node is created without being linked.
        if (nodes.size() == 0) {
            mainZone.createRandom();
        } else {
            // Example: 3 candidates and a random value of 0.7 pick index 2.
            Tile parent = nodes.get((int)(nodes.size() * Math.random()));
            Tile child = mainZone.createRandom();
            Tile.Direction dir = parent.freeDirection();
            if(parent instanceof ConditionNode) {
                ConditionNode condNode = (ConditionNode)parent;
                // Passes true only while the condition node has no falseNext yet.
                condNode.link(child, dir, condNode.falseNext == null);
            } else {
                parent.attach(child, dir);
            }
        }
    }

    @Override
    public int getDelay() {
        return game.getTicksPerDay() * 2;
    }

    @Override
    public boolean isDead() {
        return milkLevel <= 0;
    }

    @Override
    public void update(float delta) {
        // Every update first selects animation 2.
        animIndex = 2;
        // With delta 1 and an interval of 400, the timer reaches 400 after 400 calls and the next
        // call adds milk, so each unit takes 401 calls.
        if (milkTimer >= milkInterval) {
            if (milkLevel < maxMilk) {
                milkLevel++;
                // Only the step that fills the udder picks a target zone; a null zone leaves the
                // target unchanged.
                if (isMilkFull()) {
                    Herd herd = findZone(RandomSource.next());
                    if (herd != null) {
                        setTargetZone(herd);
                    }
                }
            }
            milkTimer = 0;
        } else {
            milkTimer += delta;
        }
        long gameTime = game.getTickCount();
        // Spawns effect 5 at most once every 21 game ticks.
        if(gameTime - lastTick > 20) {
            spawnEffect(5);
            lastTick = gameTime;
        }
        if (canBreed()) {
            breed();
        }
    }

    @Override
    public Animation getSprite() {
        return animations[animIndex];
    }

    @Override
    public float getMaxHealth() {
        return maxMilk;
    }

    @Override
    public void breathe() {
        game.addCo2(co2Change);
        float o2Left = game.addO2(o2Change);
        // When no O2 is left, the cow shrinks by 0.1.
        if (o2Left == 0) {
            baseScale -= 0.1f;
        }
    }

    @Override
    public float onAttacked(Actor other, float damage) {
        // Shrinks the cow, flashes it for 3 ticks and spawns effect 2 on about one hit in ten;
        // always reports 0.
        baseScale -= damage;
        flashTicks = 3;
        if (Math.random() > 0.9f) {
            spawnEffect(2);
        }
        return 0;
    }

    // При ударе охотника сдвигаем счётчик раздумий
    @Override
    public int onHit(Actor other, int itemId) {
        if (other instanceof Hunter) {
            // With thinkInterval 20 the counter is set to 18, so the cow thinks again sooner.
            thinkCounter = thinkInterval - 2;
        }
        return 0;
    }

    @Override
    public int getIconId() {
        return R.drawable.milk;
    }

    @Override
    public void setEnabled(boolean enable) {
        milkReady = enable;
    }

    @Override
    public float getHealth() {
        return milkLevel;
    }

    @Override
    public boolean isEnabled() {
        return milkReady;
    }


    @Override
    protected void onUseEnd() {

    }

    @Override
    protected void onIdleStart() {
        animIndex = 0;
    }

    @Override
    protected void onChildBorn(Creature baby) {
        spawnEffect(2);
    }

    @Override
    public int[] getFrameIds() {
        return new int[]{2, 5, 6};
    }

    @Override
    public void onSleepStep() {
        animIndex = 3;
    }

    @Override
    public int interact(Actor player, Item item) {
        // Gives one MilkItem per call and lowers milkLevel only if the hunter accepted it. Returns
        // 1 while milk remains, and -1 when it runs out or when no milk can be given. Example: at
        // 1 milk a successful hand-over leaves 0, so -1 is returned.
        if (player instanceof Hunter) {
            if (milkLevel > 0) {
                if (player instanceof Creature) {
                    if (((Creature) player).addItem(new MilkItem())) {
                        milkLevel--;
                        spawnEffect(6);
                    }
                }
                if (milkLevel < 1) return -1;
                return 1;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        // Returns the shared live cow count, which canBreed compares against the level counter.
        return cowCount;
    }
}
