/*
 * Defines a dog creature whose stats are scaled from the game's ticks per day and which shares one
 * behaviour tree with every other dog. The first constructor call builds that static tree. The two
 * factory methods then copy its items into the new dog's mainZone and attach the zone to that dog,
 * so they must construct the dog before copying. Hook methods choose the animation slot through
 * animIndex, and getSprite() reads it from the frames filled by registerType(). A static counter
 * follows live dogs, and remove() leaves a Meat sized from the dog where it stood.
 */
package app.entity;

import android.util.SparseIntArray;

import app.condition.ConditionNode;
import app.creature.LearningCreature;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Пёс: существо с общим для всех собак деревом поведения.
 */
public class Dog extends LearningCreature {
    /**
     * Live dog count: raised in the constructor, lowered in remove(), zeroed by resetCount().
     * getCount() returns it.
     */
    private static int dogCount;
    private static int activeCount;
    /**
     * Seven animation slots shared by all dogs and filled in registerType(). animIndex picks one:
     * 0 idle, 1 eat, 2 attack, 3 death, 4 walk, 5 sleep, 6 woof.
     */
    private static Animation[] frames = new Animation[7];
    /**
     * Resource id used as the dog's type key: it is passed to the superclass and used in knownIds,
     * typeRegistry and spriteCache.
     */
    private static final Integer dogId = R.string.dog;
    /**
     * Kill count per target resourceId, raised in onTargetKilled(). SparseIntArray.get returns 0
     * for a key it lacks, so a first kill stores 1.
     */
    private SparseIntArray eatCounts = new SparseIntArray();
    /**
     * Tick of the last effect that update() spawned. Being transient, it is not serialized.
     */
    private transient long lastActionTime;
    /**
     * Template tree shared by all dogs. Its label is the dog name and the survival name joined by
     * "-". Each dog gets copies of its items, not the nodes themselves.
     */
    private static Herd behaviorTree = new Herd(R.string.survival
    ,game.getString(dogId)+"-"+ game.getString(R.string.survival));

    public Dog() {
        super(dogId);
        maxScale = 0.9f;
        setScale(0.9f);
        animated = true;
        tags.add(R.string.eat);
        tags.add(R.string.attack);
        // The count goes up on construction, even before the dog is added to the world or to a
        // list.
        dogCount++;
        speed = 0.028f;
        baseScale = setZoom(180);
        attackPower = 9f;
        attackCooldown = 13;
        // Health starts at getDelay(), which is five days of ticks.
        health = getDelay();
        // A fifth of a day; with 1000 ticks per day, cooldown and maxCooldown are 200. canBreed()
        // needs cooldown at 0.
        cooldown = maxCooldown = game.getTicksPerDay() / 5;
        attackRange = 4.5f;
        eatDuration = 20;
        drinkDuration = 20;
        thinkInterval = 40;
        // Water, energy and food all start full at one day's worth of ticks.
        water = maxWater = game.getTicksPerDay();
        growthRate = 0.002f;
        minReach = 0.6f;
        viewRange = 0.6f;
        setLabel("пёс"+spriteId);
        // Calls the override below, which adds three meat and mushroom types before the superclass
        // version runs.
        learnFood();
        energy = maxEnergy = game.getTicksPerDay();
        sleepRate = 7;
        // 30% of max energy, truncated, so 1000 gives 300. hungerThreshold below follows the same rule
        // with maxFood.
        sleepThreshold = (int) (maxEnergy * 0.3f);
        food = maxFood = game.getTicksPerDay();
        hungerThreshold = (int) (maxFood * 0.3f);
        // дерево строится один раз и затем копируется каждой собаке
        if(behaviorTree.getItems().size() == 0)
            buildBehaviorTree();
    }

    /**
     * The constructor has already built the shared tree if it was empty, so copyItems always
     * copies a filled tree. attach() then binds the copied zone to this dog.
     */
    public static Dog createAt(float x, float y) {
        Dog obj = new Dog();
        game.world.add(obj);
        obj.setPosX(x);
        obj.setPosY(y);
        obj.mainZone.copyItems(behaviorTree.getItems());
        obj.mainZone.attach(obj);
        return obj;
    }
    /**
     * Same steps as createAt(), but the dog goes into the given list instead of the world.
     */
    public static Dog createInList(float x, float y,CopyOnWriteArrayList<Actor> list) {
        Dog obj = new Dog();
        list.add(obj);
        obj.setPosX(x);
        obj.setPosY(y);
        obj.mainZone.copyItems(behaviorTree.getItems());
        obj.mainZone.attach(obj);
        return obj;
    }

    /**
     * Builds the shared tree on a 0.8 grid around the root at (0,0). An up link adds 0.8 to Y, and
     * a side link adds or subtracts 0.8 in X. Every neighbour link is set on both nodes, and the
     * parent's falseNext or trueNext names the child it leads to.
     */
    private static void buildBehaviorTree(){
        // The root node sits at (0,0) and is marked as the exit. Its trueNext leads to the meat
        // check, and its falseNext to the prey check.
        ConditionNode if_see_food = new ConditionNode(R.string.ifsee);
        if_see_food.value = R.string.food;
        behaviorTree.addItem(if_see_food);
        if_see_food.isExit = true;

        // On the root's false branch: no food is seen, so the dog looks for prey.
        ConditionNode if_see_prey = new ConditionNode(R.string.ifsee);
        if_see_prey.value = R.string.prey;
        if_see_prey.parent = if_see_food;
        if_see_prey.downNeighbor= if_see_food;
        if_see_food.upNeighbor= if_see_prey;
        if_see_food.falseNext= if_see_prey;
        if_see_prey.posY = 0.8f;
        behaviorTree.addItem(if_see_prey);

        // Prey is seen: the dog tests whether a wolf is within attack radius.
        ConditionNode if_danger = new ConditionNode(R.string.ifinattackradius);
        if_danger.value = R.string.wolf;
        if_danger.parent = if_see_prey;
        if_danger.rightNeighbor= if_see_prey;
        if_see_prey.leftNeighbor= if_danger;
        if_see_prey.trueNext= if_danger;
        if_danger.posY = 0.8f;
        if_danger.posX = -0.8f;
        behaviorTree.addItem(if_danger);

        // No prey is seen, so the dog searches.
        Tile find_prey = new Tile(R.string.find);
        find_prey.parent = if_see_prey;
        find_prey.downNeighbor = if_see_prey;
        if_see_prey.upNeighbor = find_prey;
        if_see_prey.falseNext = find_prey;
        find_prey.posY = 1.6f;
        behaviorTree.addItem(find_prey);

        // A wolf is in attack radius, so the dog fights.
        Tile fight = new Tile(R.string.attack);
        fight.parent = if_danger;
        fight.rightNeighbor = if_danger;
        if_danger.leftNeighbor = fight;
        if_danger.trueNext = fight;
        fight.posY = 0.8f;
        fight.posX = -1.6f;
        behaviorTree.addItem(fight);

        // A wolf is not in attack radius, so the dog approaches, placed above if_danger at (-0.8,
        // 1.6).
        Tile run_to_agr = new Tile(R.string.approach);
        run_to_agr.parent = if_danger;
        run_to_agr.downNeighbor = if_danger;
        if_danger.upNeighbor = run_to_agr;
        if_danger.falseNext = run_to_agr;
        run_to_agr.posY = 1.6f;
        run_to_agr.posX = -0.8f;
        behaviorTree.addItem(run_to_agr);

        //next-eat, run-to_meat
        ConditionNode is_meat = new ConditionNode(R.string.ifintouch);
        is_meat.value = R.string.meat;
        is_meat.parent = if_see_food;
        is_meat.leftNeighbor = if_see_food;
        if_see_food.rightNeighbor= is_meat;
        // Food is seen: the next check is whether meat is in touch.
        if_see_food.trueNext= is_meat;
        is_meat.posX = 0.8f;
        behaviorTree.addItem(is_meat);

        // Meat is in touch, so the dog eats food.
        Tile eat_food = new Tile(R.string.eat);
        eat_food.value = R.string.food;
        eat_food.parent = is_meat;
        eat_food.leftNeighbor = is_meat;
        is_meat.rightNeighbor = eat_food;
        is_meat.trueNext = eat_food;
        eat_food.posX = 1.6f;
        behaviorTree.addItem(eat_food);

        // Only neighbour links hang sleep to the right of eat_food; eat_food's trueNext is not
        // set.
        Tile sleep = new Tile(R.string.sleep);
        sleep.parent = eat_food;
        sleep.leftNeighbor = eat_food;
        eat_food.rightNeighbor = sleep;
        sleep.posX = 2.4f;
        behaviorTree.addItem(sleep);

        // Meat is not in touch, so the dog approaches it. This is the only node below the root
        // row, at (0.8, -0.8).
        Tile run_to_meat = new Tile(R.string.approach);
        run_to_meat.parent = is_meat;
        run_to_meat.upNeighbor = is_meat;
        is_meat.downNeighbor = run_to_meat;
        is_meat.falseNext = run_to_meat;
        run_to_meat.posX = 0.8f;
        run_to_meat.posY = -0.8f;
        behaviorTree.addItem(run_to_meat);
    }

    /**
     * Must run before any dog is drawn, because getSprite() reads the frames filled here.
     */
    public static void registerType() {
        // Registers the id, a cost of 1500 keyed by the localized dog name, and the class to build
        // for this id.
        game.knownIds.add(dogId);
        game.costs.put(game.getString(dogId), 1500f);
        game.typeRegistry.put(dogId,Dog.class);
        frames[0] = new Animation(3,game.renderer.loadTexture(R.drawable.dog_idle));
        frames[1] = new Animation(5,game.renderer.loadTexture(R.drawable.dog_eat));
        frames[2] = new Animation(7,game.renderer.loadTexture(R.drawable.dog_attack));
        frames[3] = new Animation(7,game.renderer.loadTexture(R.drawable.dog_death),true);
        frames[4] = new Animation(6,game.renderer.loadTexture(R.drawable.dog_walk));
        frames[5] = new Animation(6,game.renderer.loadTexture(R.drawable.dog_sleep));
        frames[6] = new Animation(5,game.renderer.loadTexture(R.drawable.dog_woof));
        game.renderer.loadTexture(R.drawable.dog_head);
        // The cache keeps the same array object, so it and getSprite() share these frames.
        GameRenderer.spriteCache.put(dogId, frames);
    }

    /**
     * Each start hook sets the slot that getSprite() shows next: attack 2, eat 1, move 4, sleep 5,
     * idle 0.
     */
    protected void onAttackStart() {
        animIndex = 2;
    }

    protected void onEatStart() {
        animIndex = 1;
    }

    protected void onMoveStart() {
        animIndex = 4;
    }

    public void onSleepStep() { animIndex = 5; }

    protected void onIdleStart() {
        animIndex = 0;
    }

    public int getUseTime(Actor sprite, int itemId) {
        return 0;
    }

    protected void onChildBorn(final Creature target) {
        spawnEffect(4);
    }

    protected float attackTarget() {
        spawnEffect(1);
        return super.attackTarget();
    }

    /**
     * A null target is ignored. Otherwise one kill is added under the target's resourceId.
     */
    protected void onTargetKilled(Actor target) {
        if(target != null) {
            int tmp = eatCounts.get(target.resourceId);
            eatCounts.put(target.resourceId, tmp+1);
        }
    }

     public int interact(Actor sprite, Item item) {
        return 0;
    }

    protected void onMoveEnd() {
    }

    public void onRelease() {
        activeCount = 0;
    }

    /**
     * The dog can breed only if eatProgress is above 1.5 times its zoom and the cooldown is over.
     * For example, with getZoom() at 180, eatProgress must exceed 270.
     */
    public boolean canBreed() {
        return this.eatProgress > getZoom()*1.5f && this.cooldown == 0;
    }

    protected void onEatEnd() {
    }

    public int getDelay() {
        return game.getTicksPerDay() * 5;
    }

    /**
     * On each update the eat slot is chosen. When more than 7 ticks have passed since the last
     * effect, effect 3 is spawned and the animation restarts at frame 0. For example, with the
     * last effect at tick 100, tick 107 does nothing and tick 108 fires.
     */
    public void update(float delta) {
        animIndex = 1;
        long tick = game.getTickCount();
        if (tick - lastActionTime > 7L) {
            spawnEffect(3);
            this.frameIndex = 0;
            lastActionTime = tick;
        }

        if (canBreed()) {
            // eatProgress is cleared before breed(), so canBreed() is false on the next update
            // until the dog has eaten again.
            eatProgress = 0;
            this.breed();
        }
    }

    /**
     * Reads the frames filled by registerType(). animIndex must stay within the seven slots, 0 to
     * 6.
     */
    public Animation getSprite() {
        return frames[animIndex];
    }

    public int getDeathAnimation() {
        return 3;
    }

    /**
     * Damage is taken off baseScale, and the dog flashes for 3 ticks. Only an attacker in touch
     * gets a counterattack: attackPower is returned as the answer, and the attack action is set
     * only if it is not already running. An attacker out of reach gets 0.
     */
    public float onAttacked(Actor attacker, float damage) {
        baseScale -= damage;
        flashTicks = 3L;
        // при контакте собака отвечает атакой
        if (this.isTouching(attacker)) {
            if (actionId != R.string.attack) {
                setAction(R.string.attack, attacker, 0, 0f);
            }
            return attackPower;
        }
        return 0;
    }

    public int onDrunk(Creature feeder) {
        return super.onDrunk(feeder);
    }

    /**
     * The eater loses 10 from its baseScale before the superclass works out the result.
     */
    public int onEaten(Creature feeder) {
        feeder.baseScale -= 10;
        return super.onEaten(feeder);
    }

    protected void learnFood() {
        knownFoodTypes.add(R.string.meat);
        knownFoodTypes.add(R.string.poormeat);
        knownFoodTypes.add(R.string.mushroom);
        super.learnFood();
    }

    public int onHit(Actor sprite, int itemId) {
        return 0;
    }

    protected void onUseEnd() {
    }

    protected void onUseStart() {
    }

    /**
     * Drops a Meat sized from the zoom, truncated to int, at the dog's position. It then lowers
     * the count before the superclass removes the dog.
     */
    public void remove() {
        game.world.add(new Meat((int)getZoom(), getPosX(), getPosY()));
        --dogCount;
        super.remove();
    }

    /**
     * Clears the static count, which all dogs share, even though this is called on one instance.
     */
    public void resetCount() {
        dogCount = 0;
    }

    public int getCount() {
        return dogCount;
    }

    public int getMaxChildren() {
        return 2;
    }

    public int[] getFrameIds() {
        return new int[]{4, 15, 16, 17};
    }

    /**
     * Shows the woof animation before passing the signal on to the superclass.
     */
    public void signalWithDelay(int type, float damage, Actor source, int duration) {
        animIndex = 6;
        super.signalWithDelay(type, damage, source, 1500);
    }
}
