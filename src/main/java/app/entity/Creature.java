/*
 * Simulates a creature that has needs (water, food, energy), a weight- and slot-limited inventory,
 * and a list of Herd zones whose Tiles act as its task programme. onTick runs once per tick: it
 * drains needs, shows at most one need bubble and advances the current action, chosen by actionId,
 * through eat, drink, move, use, useitem, attack or sleep. onThink runs every registered Behavior
 * and, while idle, periodically takes the next task from the target zone or the root zone.
 * setAction is the one place where actions change: it tears down the old action's timer and either
 * arms the new one or falls back to idle. scanNearby fills sortedNearby, which findTarget reads,
 * so the task pickers rescan before executing a task.
 */
package app.entity;

import android.os.SystemClock;
import android.util.SparseArray;

import app.behavior.Behavior;
import app.behavior.FleeBehavior;
import app.behavior.ForageBehavior;
import app.behavior.HuntBehavior;
import app.behavior.IdleBehavior;
import app.behavior.HearingBehavior;
import app.behavior.MoodBehavior;
import app.behavior.RandomSource;
import app.behavior.RestBehavior;
import app.behavior.WanderBehavior;
import app.engine.Bubble;
import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Sprite;
import app.engine.Actor;
import app.engine.Tile;
import app.engine.TileMap;
import app.engine.Toggleable;
import app.engine.TraceSprite;
import app.engine.Updatable;
import app.level.objects.RotatingArm;
import com.zaldelia.lifecode.GameSurfaceView;
import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class Creature extends Actor implements Updatable, Sociable, Timed, ItemHandler {

    /**
     * Shared by every creature. registerBehaviors appends to it, so a second call would run each
     * behavior twice per think; onThink runs them in insertion order.
     */
    public static ArrayList<Behavior> behaviors = new ArrayList<>();
    /**
     * Number of ticks an eat action may last; finishEating reloads eatTimer from it.
     */
    public transient int eatDuration;
    private int eatTimer;
    /**
     * eatProgress sums satiation gained since the last birth, and breed resets it to 0.
     * drinkDuration seeds drinkTimer when drinking starts.
     */
    public transient int eatProgress, drinkDuration;
    private int drinkTimer;
    //характеристики нужды
    public int water;
    /**
     * A maxWater of 0 switches the water need off in isDepleted, isThirsty and syncCamera; the
     * same holds for maxFood and maxEnergy below.
     */
    public transient int maxWater, thirstThreshold;
    public int food;
    public transient int maxFood, hungerThreshold;
    public transient int maxEnergy;
    public float energy;
    //скорость восстановления
    protected float sleepRate;
    public transient int sleepThreshold;
    //текущее направление
    protected int direction;
    /**
     * Remaining walk length; isMoving is true only while it is above 0, and leaving the move
     * action sets it to -0.01.
     */
    private float distanceToTarget;
    /**
     * targetDistance is the path length from the last setAction call, and setAction compares it to
     * detect a repeated action.
     */
    public float speed, viewRange, targetDistance;
    /**
     * cooldown drops by one per tick down to 0; breed reloads it from maxCooldown.
     */
    public transient int cooldown, maxCooldown;
    public int childCount;
    public float attackPower;
    public int attackCooldown;
    /**
     * Countdowns for the running attack, use and useitem actions; -1 marks an inactive timer.
     */
    private transient int attackTimer, useTimer, useItemTimer;
    public int totalEaten;
    /**
     * Set after pickTargetZone falls back once to the zone's active tile; the next time no
     * follow-up task is found, the target zone is dropped.
     */
    private transient boolean pathWaited;
    /**
     * Touching distance used by isTouching. moveTowardTarget raises it to at least minReach, and
     * starting an attack sets it to attackRange.
     */
    public transient float reach;
    /**
     * Created lazily by addItem; insertion order decides which stack findItem returns first.
     */
    public LinkedHashSet<Item> inventory;
    /**
     * Weak, so the follower can still be collected while referenced here.
     */
    public transient WeakReference<Actor> follower;
    public transient int extraCounter;
    public transient float carryCapacity;
    /**
     * Distance walked since the last trace sprite was spawned.
     */
    private transient float moveAccumulator;
    protected float carriedWeight;
    /**
     * Uptime in milliseconds of the last accepted signal, used for throttling.
     */
    private transient long lastActionTime;
    protected int health;
    public int thinkInterval;
    /**
     * Decremented on every onThink; a fresh creature starts at 0, so its first think picks a task.
     */
    protected int thinkCounter;
    protected transient float minReach, attackRange;
    /**
     * Per-type counts filled by countItemType.
     */
    private transient SparseArray<Integer> itemCounts = new SparseArray<Integer>();
    /**
     * inventorySlots caps the number of distinct stacks that getFreeSlots allows.
     */
    protected transient int inventorySlots = 1, stackLimit = 1;
    private transient SparseArray<Item> itemsByType = new SparseArray<Item>();
    protected transient Item heldItem;
    /**
     * nearbyDistances must hold an entry for every actor put into sortedNearby, because the
     * comparator reads distances from it.
     */
    private transient Map<Actor, Float> nearbyDistances = new HashMap<>();
    private transient DistanceComparator distanceComparator = new DistanceComparator(nearbyDistances);
    /**
     * The comparator never returns 0, so two actors at equal distance are both kept.
     */
    protected transient TreeMap<Actor, Float> sortedNearby = new TreeMap(distanceComparator);
    /**
     * Resource ids that findTarget accepts for a food search.
     */
    protected transient Set<Integer> knownFoodTypes = new LinkedHashSet();
    /**
     * While set, thinking draws tasks from this zone instead of the root zone.
     */
    private transient Herd targetZone;
    /**
     * The first entry is the zone built by the constructor, which setRootZone may later remove.
     */
    private CopyOnWriteArrayList<Herd> zones = new CopyOnWriteArrayList<Herd>();
    private transient Tile currentTask;
    /**
     * Holds the last tiles passed to setTask, at most 8.
     */
    public transient CopyOnWriteArrayList<Tile> recentTasks = new CopyOnWriteArrayList<>();
    public transient float maxSize = 1f;
    /**
     * Scale added per tick by grow while the creature is visible.
     */
    protected transient float growthRate = 0.001f;
    private transient float searchRange = 6f;
    protected transient Herd mainZone;
    /**
     * The zone currently shown; swipeZone moves it along the zones list.
     */
    public transient Herd currentZone;


    /**
     * Builds a fresh root zone owned by this creature, stores it first in zones and makes it both
     * the main and the current zone until setRootZone replaces it.
     */
    public Creature(int res) {
        super(res);
        enabled = true;
        Herd rootZone = new Herd(-1, game.getString(R.string.mainpuzzlefunc));
        rootZone.owner = this;
        getZones().add(rootZone);
        mainZone = rootZone;
        currentZone = mainZone;
    }

    public static void registerBehaviors() {
        behaviors.add(new MoodBehavior());
        behaviors.add(new ForageBehavior());
        behaviors.add(new RandomSource());
        behaviors.add(new RestBehavior());
        behaviors.add(new FleeBehavior());
        behaviors.add(new HuntBehavior());
        behaviors.add(new WanderBehavior());
        behaviors.add(new IdleBehavior());
        behaviors.add(new HearingBehavior());
    }

    public Tile getCurrentTask() {
        return currentTask;
    }

    public int getTotalEaten() {
        return totalEaten;
    }

    public int getLabelId() {
        return actionId;
    }

    /**
     * Integer is boxed, so the increment makes a new value and the put is what stores it. For
     * example, an unseen type stores 1 and the next call stores 2.
     */
    void countItemType(int type) {
        Integer count = itemCounts.get(type);
        if (count != null) {
            count++;
        } else {
            count = 1;
        }
        itemCounts.put(type, count);
    }

    /**
     * Goes negative when carriedWeight is above carryCapacity, and addItem then refuses every
     * item.
     */
    public float getFreeCapacity() {
        return this.carryCapacity - this.carriedWeight;
    }

    public CopyOnWriteArrayList<Herd> getZones() {
        return this.zones;
    }

    public Set<Integer> getKnownFoodTypes() {
        return knownFoodTypes;
    }

    private boolean isKnownFood(int item) {
        return knownFoodTypes.contains(item);
    }

    public abstract int getMaxChildren();

    /**
     * Each bar is filled only when its maximum is positive, which avoids dividing by zero. Health
     * is measured against getDelay().
     */
    @Override
    public void syncCamera() {
        if (getDelay() > 0) {
            game.healthBar.setFill(health / (float) getDelay());
        }

        if (maxEnergy > 0) game.energyBar.setFill(energy / maxEnergy);

        if (maxFood > 0) game.foodBar.setFill(food / (float) maxFood);

        if (maxWater > 0) game.waterBar.setFill(water / (float) maxWater);


        if (getMaxChildren() > 0) {
            game.childBar.setFill(childCount / (float) getMaxChildren());
            // Shows how much of the breeding cooldown has passed; for example, maxCooldown 100
            // with cooldown 25 fills 0.75.
            game.cooldownBar.setFill((maxCooldown - cooldown) / (float) maxCooldown);

        } else {
            game.childBar.setFill(0);
            game.cooldownBar.setFill(0);
        }
        if (this instanceof Healthy) {
            game.creatureHealthBar.setFill(((Healthy) this).getHealth() / ((Healthy) this).getMaxHealth());
        }

        if (carryCapacity > 0) game.weightBar.setFill(carriedWeight / carryCapacity);

        // Each sync resets these seven bars' visibility from showBars; creatureHealthBar is not
        // included.
        game.weightBar.visible = game.showBars;
        game.healthBar.visible = game.showBars;
        game.energyBar.visible = game.showBars;
        game.foodBar.visible = game.showBars;
        game.waterBar.visible = game.showBars;
        game.childBar.visible = game.showBars;
        game.cooldownBar.visible = game.showBars;


        super.syncCamera();
    }

    @Override
    public String serialize() {
        // Appends ten semicolon-separated fields after the Actor fields, in the order
        // thinkInterval, water, food, energy, childCount, totalEaten, speed, viewRange,
        // attackPower, attackCooldown. Any reader must use the same order.
        StringBuilder builder = new StringBuilder(super.serialize());
        builder.append(';');
        builder.append(thinkInterval);
        builder.append(';');
        builder.append(water);
        builder.append(';');
        builder.append(food);
        builder.append(';');
        builder.append(GameEngine.formatFloat(energy));
        builder.append(';');
        builder.append(childCount);
        builder.append(';');
        builder.append(totalEaten);
        builder.append(';');
        builder.append(GameEngine.formatFloat(speed));
        builder.append(';');
        builder.append(GameEngine.formatFloat(viewRange));
        builder.append(';');
        builder.append(GameEngine.formatFloat(attackPower));
        builder.append(';');
        builder.append(attackCooldown);
        // Zone descriptions follow directly, with no separator added here.
        for (Herd zone : zones) {
            builder.append(zone.describe());
        }
        return builder.toString();
    }

    /**
     * Returns the first stack of the type regardless of amount. The inventory must already exist.
     */
    protected Item findItemByType(int type) {
        for (Item item : inventory)
            if (item.getItemId() == type)
                return item;
        return null;
    }

    /**
     * The weight of an item is getSpeed() times amount. For example, with capacity 10, carried 4
     * and an item of getSpeed 2 and amount 3, the weight 6 equals the free 6, so the item is
     * accepted. A matching stack absorbs the amount without needing a slot; a new stack needs a
     * free slot and otherwise fails without a bubble. Only a weight refusal shows the bag-full
     * bubble.
     */
    @Override
    public boolean addItem(Item item) {
        if (inventory == null) inventory = new LinkedHashSet<Item>();
        if (this.getFreeCapacity() >= item.getSpeed() * item.amount) {
            Item already = findItem(item.getItemId(), 1);
            if (already != null) {
                already.amount += item.amount;
            } else {
                if (this.getFreeSlots() > 0) {
                    inventory.add(item);
                } else return false;
            }
            carriedWeight += item.getSpeed() * item.amount;
            return true;
        } else this.showBubble(R.drawable.bagfullmass);
        return false;
    }

    /**
     * Returns the first stack of the type holding at least amount units, or null when there is no
     * inventory.
     */
    public Item findItem(int type, int amount) {
        if (this.inventory == null) return null;
        for (Item item : this.inventory)
            if (item.getItemId() == type && item.amount >= amount) return item;
        return null;
    }

    /**
     * Requires the inventory to exist.
     */
    public int getFreeSlots() {
        return this.inventorySlots - this.inventory.size();
    }

    /**
     * Hands over a clone carrying amount units, and only an accepted transfer reduces this stack
     * and its weight. The result tells whether the remaining stack still holds amount. For
     * example, giving 2 from 5 leaves 3 and returns true, while giving 2 from 2 removes the stack
     * and returns false.
     */
    public boolean giveItem(Actor target, int amount, Item item) {
        if (target instanceof ItemHandler) {
            try {
                Item clone = item.clone();
                clone.amount = amount;
                if (((ItemHandler) target).addItem(clone)) {
                    item.amount -= amount;
                    this.carriedWeight -= item.getSpeed() * amount;
                    this.onStatsChanged();
                }
            } catch (CloneNotSupportedException e) {
            }
            if (item.amount <= 0) {
                inventory.remove(item);
            }
        }
        return amount <= item.amount;
    }

    /**
     * Hook called after giveItem changes carried weight.
     */
    protected void onStatsChanged() {
    }

    public Herd getRootZone() {
        return this.mainZone;
    }

    /**
     * Exact match on name; the first matching zone wins.
     */
    public Herd findZone(String name) {
        for (Herd zone : zones) {
            if (zone.name.contentEquals(name)) {
                return zone;
            }
        }
        return null;
    }

    /**
     * Only breeds while childCount is below getMaxChildren. The main menu uses spawnUnit and other
     * screens use createUnit. The child appears within half a unit of the parent on each axis,
     * starts at scale 0.2 and inherits speed, sight, timings and a copy of the root zone's tiles.
     */
    public void breed() {
        if (childCount < getMaxChildren()) {
            Creature cr = (Creature) (game.screen == GameEngine.Screen.scMainMenu ? game.spawnUnit(resourceId) : game.createUnit(resourceId));
            if (cr != null) {
                eatProgress = 0;
                childCount++;
                cooldown = maxCooldown;
                cr.zoneId = zoneId;
                cr.setPosX(getPosX() + ((float) Math.random() - 0.5f));
                cr.setPosY(getPosY() + ((float) Math.random() - 0.5f));
                cr.attackCooldown = attackCooldown;
                cr.eatDuration = eatDuration;
                cr.speed = speed;
                cr.setScale(0.2f);
                cr.viewRange = this.viewRange;
                cr.mainZone.copyItems(this.mainZone.getItems());
                cr.mainZone.attach(cr);
                onChildBorn(cr);
                // When the child is Toggleable the parent is cast too, so the parent must also be
                // Toggleable; an enabled child is reset.
                if (cr instanceof Toggleable) {
                    ((Toggleable) cr).setEnabled(((Toggleable) this).isEnabled());
                    if (((Toggleable) cr).isEnabled()) ((Toggleable) cr).reset();
                }
            }
        }
    }

    protected abstract void onChildBorn(Creature cr);

    protected void onEatStart() {
    }

    public abstract void onSleepStep();


    /**
     * Compares the distance between the two centres, each offset by half its scale, with
     * viewRange. For example, own centre (1,1) and target centre (4,5) are 5 apart, which is in
     * range when viewRange is 5 or more.
     */
    public boolean isInRange(Actor target) {
        if (target != null) {
            float xDiff = getPosX() + getScale() / 2f - (target.getPosX() + target.getScale() / 2f);
            float yDiff = getPosY() + getScale() / 2f - (target.getPosY() + target.getScale() / 2f);
            float targetInnerDistance = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);

            return (targetInnerDistance <= viewRange);
        }
        return false;
    }

    @Override
    public void onInit() {
        this.game.playSound(0);
        Sprite effect = this.game.effectSprite;

        if (effect.visible) effect.activate();
    }

    /**
     * Post-decrement means task picking happens once every thinkInterval + 1 calls. With
     * thinkInterval 3 the counter reads 3, 2, 1, 0, and the call that reads 0 reloads it. A task
     * is picked only if the creature is idle (actionId 0).
     */
    @Override
    public void onThink() {
        for (Behavior behavior : behaviors) {
            behavior.act(this);
        }
        if (thinkCounter-- == 0) {
            thinkCounter = thinkInterval;
            if (actionId == 0) {
                if (targetZone != null) {
                    pickTargetZone();
                } else {
                    pickNextTask();
                }
            }
        }
    }

    @Override
    public void onTick() {
        // Needs drain before the depletion check, so a need at 1 depletes the creature on the same
        // tick it reaches 0. Water is kept while drinking, energy while sleeping, and food while
        // eating or sleeping.
        game.gainPower(0.2f);
        if (cooldown > 0) cooldown--;
        grow();
        if (water > 0 && this.actionId != R.string.drink) water--;
        if (energy > 0 && this.actionId != R.string.sleep) energy--;
        if (food > 0 && this.actionId != R.string.eat && this.actionId != R.string.sleep) food--;
        // A depleted creature is updated and skips both its bubbles and its action this tick.
        if (isDepleted()) {
            update();
            return;
        }
        // Bubble priority is sleep, then hunger, then thirst, then tiredness. Each branch expires
        // the bubble of a higher-priority need that no longer applies, so at most one need bubble
        // stays.
        int lastRes = R.drawable.sleep;

        if (isSleeping()) showBubble(lastRes);
        else {
            cancelListenerOf(R.drawable.sleep);
            lastRes = R.drawable.needeat;
            if (isHungry()) showBubble(lastRes);
            else {
                cancelListenerOf(R.drawable.needeat);
                lastRes = R.drawable.imgneedwater;
                if (isThirsty()) showBubble(lastRes);
                else {
                    cancelListenerOf(R.drawable.imgneedwater);
                    if (isTired()) {
                        lastRes = R.drawable.imgneedsleep;
                        showBubble(lastRes);
                    }
                }
            }
        }

        // Actions without a case here, such as voice or idle, do nothing per tick.
        switch (this.actionId) {
            case R.string.eat:
                eat();
                break;
            case R.string.drink:
                drink();
                break;
            case R.string.move:
                moveTowardTarget();
                break;
            case R.string.use:
                tickUse();
                break;
            case R.string.useitem:
                tickUseItem();
                break;

            case R.string.attack:
                tickAttack();
                break;
            case R.string.sleep:
                sleepTick();
                break;
            default:
        }
    }

    public boolean isDepleted() {
        // Each need counts only when its maximum is positive; a non-positive baseScale or health
        // depletes regardless.
        return baseScale <= 0 || health <= 0 || (maxWater > 0 && water <= 0) || (maxEnergy > 0 && energy <= 0) || (maxFood > 0 && food <= 0);
    }

    public boolean isThirsty() {
        return ((maxWater > 0) && (water <= thirstThreshold));
    }


    public boolean isTired() {
        return ((maxEnergy > 0) && (energy <= sleepThreshold));
    }

    public boolean isHungry() {
        return ((maxFood > 0) && (food <= hungerThreshold));
    }

    public boolean isHealthy() {
        // True above 70 percent of getDelay(); with getDelay 100, health 71 counts and 70 does
        // not.
        return health > getDelay() * 0.7f;
    }

    public boolean isSleeping() {
        return this.actionId == R.string.sleep;
    }

    /**
     * onMoveEnd runs before setIdle, and setIdle's teardown of the move clears the distance and
     * direction and then picks the next task.
     */
    private void resetState() {
        animIndex = 0;
        onMoveEnd();
        setIdle(0);
    }

    protected abstract void onMoveEnd();

    /**
     * Spawns a trace each time the distance walked passes a third of the scale. For example, with
     * scale 1.5 and speed 0.25 the sums are 0.25, 0.5 and 0.75, so the trace appears on the third
     * step. Legacy mode spawns none.
     */
    private void trackMovement(int type) {
        if (GameEngine.legacyMode) {
            return;
        }
        moveAccumulator += speed;
        if (moveAccumulator > scale / 3f) {
            TraceSprite.spawn(type, this);
            moveAccumulator = 0f;
        }

    }

    /**
     * Expires the bubble only when its icon matches, so a bubble for another need stays.
     */
    private void cancelListenerOf(int res) {
        if (bubbleRef != null) {
            Bubble b = bubbleRef.get();
            if (b != null && b.getIconId() == res) {
                b.expire();
            }

        }
    }

    /**
     * In legacy mode a walk advances only while events are pending.
     */
    public void moveTowardTarget() {
        if (GameEngine.legacyMode && game.pendingEvents.isEmpty()) return;

        // With a target, the remaining distance is recomputed each tick along the movement axis
        // only, and touching the target ends the walk at once.
        Actor target = getParent();
        if (target != null) {
            if (this.reach < this.minReach) this.reach = this.minReach;
            if (isTouching(target)) {
                resetState();
                return;
            }
            float targetInnerDistance = 0;
            if (direction == R.string.right || direction == R.string.left) {
                float diffX;

                if (!GameEngine.legacyMode) {
                    diffX = getPosX() + getScale() / 2f - (target.getPosX() + target.getScale() / 2f);
                } else {
                    diffX = getPosX() - target.getPosX();
                }
                targetInnerDistance = Math.abs(diffX);
            } else if (direction == R.string.up || direction == R.string.down) {
                float diffY = 0;

                if (!GameEngine.legacyMode) {
                    diffY = getPosY() + getScale() / 2f - (target.getPosY() + target.getScale() / 2f);
                } else {
                    if ((this instanceof Hunter) || (this instanceof Zombie)) {
                        diffY = getPosY() - target.getPosY();
                    }
                    else diffY = ((posY < target.getPosY()) ? (posY - drawScale / 4f) : posY) - target.posY;
                }
                targetInnerDistance = Math.abs(diffY);
            }
            distanceToTarget = targetInnerDistance;
        }

        // Without a target, the walk ends after pathLength / speed ticks. With pathLength 1 and speed
        // 0.1, that is 10 ticks.
        distanceToTarget -= speed;

        // Without animation the body wobbles sideways by 1.5 percent of maxScale, alternating sign
        // each tick; for example, maxScale 2 gives plus or minus 0.03.
        float xDiff = 0, frameSpeed = speed;
        if (!animated) {
            if (lastFrame == 1) {
                xDiff = maxScale * 0.015f;
                lastFrame = 0;
            } else {
                xDiff = maxScale * (-0.015f);
                lastFrame = 1;
            }
        }

        float newX = posX;
        float newY = posY;

        // Slows only vertical steps, to 70 percent in legacy mode.
        if (GameEngine.legacyMode) {
            frameSpeed = speed * 0.7f;
        }

        switch (direction) {
            // Left increases x and right decreases x; canMoveStep and wander use the same
            // convention.
            case R.string.left:
                mirrored = false;
                newX += speed;
                newY += xDiff;
                trackMovement(direction);
                break;
            case R.string.right:
                mirrored = true;
                newX -= speed;
                newY += xDiff;
                trackMovement(direction);
                break;
            case R.string.up:
                newY += frameSpeed;
                newX += xDiff;
                trackMovement(direction);
                break;
            case R.string.down:
                newY -= frameSpeed;
                newX += xDiff;
                trackMovement(direction);
                break;
            // Stays in place, but the distance still counts down, so the action ends on schedule.
            case R.string.fly_style:
                break;
            default:
                game.log((this.toString() + " Unit.go() Не нашли направление [" + direction + "]"));
        }


        // The new position is committed only when the step is allowed; a blocked step ends the
        // move instead of waiting.
        if (canMoveStep()) {
            setPosX(newX);
            setPosY(newY);
            if (distanceToTarget <= 0) {
                resetState();
            }
        } // движение невозможно
        else {
            resetState();
        }
    }

    /**
     * Legacy mode uses a curved field: outward horizontal steps beyond 5.4 plus scale are refused,
     * and upward steps above sqrt(scale + 10.8 - x²/100) - 3.3 are refused. At x 0 with scale 0.2
     * that limit is about 0.017.
     */
    private boolean canMoveStep() {
        if (GameEngine.legacyMode) {
            if (RotatingArm.isOutOfBounds(this)) {
                if (direction == R.string.down) {
                    return false;
                }
            }
            float yLimit;
            if ((Math.abs(posX) > (5.4f + scale)) && ((posX > 0f && direction == R.string.left) || (posX < 0f && direction == R.string.right))) {
                return false;
            }

            yLimit = (float) Math.sqrt(scale + 10.8f - (posX * posX / 100f)) + -3.3f;
            if (posY > yLimit && direction == R.string.up) return false;
            return true;
        }
        // Without a loaded map no step is allowed.
        TileMap map = GameSurfaceView.renderer.currentModel;
        if (map == null) return false;
        if ((posX + toleranceX > map.width && direction == R.string.left) || (posX < 0 && direction == R.string.right))
            return false;

        if ((posY < 0 && direction == R.string.down) || (posY > map.height - toleranceY && direction == R.string.up))
            return false;


        Actor sprite = null;
        int x = 0;
        int y = 0;
        int pos = 0;
        int max = map.tiles.size();

        // The tile ahead is found in row-major order as x + y * width, using the position after
        // one step plus tolerances.
        switch (direction) {
            case R.string.left:
                x = (int) (posX + speed + 1 - toleranceX);
                y = (int) posY;
                pos = x + y * map.width;
                break;
            case R.string.right:
                x = (int) (posX - speed + toleranceX);
                y = (int) posY;
                pos = x + y * map.width;

                break;
            case R.string.up:
                x = (int) (posX + 0.5f);
                y = (int) (posY + speed + toleranceY);

                pos = x + y * map.width;
                break;
            case R.string.down:
                x = (int) (posX + 0.5f);
                y = (int) (posY - speed);
                pos = x + y * map.width;
                break;
        }
        // An index past the tile list leaves sprite null, which blocks the step, as does a
        // mountain tile.
        if (pos < max) {
            sprite = map.tiles.get(pos);
        }
        return (sprite != null && (sprite.resourceId != R.string.mountains));
    }

    @Override
    public void afterLoad() {
        // Clamps the loaded needs to the current maximums before the zones relink their tiles.
        if (water > maxWater) water = maxWater;
        if (energy > maxEnergy) energy = maxEnergy;
        if (food > maxFood) food = maxFood;
        for (Herd g : zones)
            g.refreshLinks();
    }

    @Override
    public void afterSave() {
        for (Herd g : zones)
            g.refreshLinks();
    }

    @Override
    public void releaseReferences() {
    }

    private void setFollower(Actor follower) {
        // Followers are tracked only by creatures that have a zone named heardZoneName(). The weak
        // reference does not keep the follower alive.
        Herd zone = findZone(HearingBehavior.heardZoneName());
        if (zone != null) {
            this.follower = new WeakReference<>(follower);
            setTargetZone(zone);
        }
    }

    @Override
    public void onAnimationEnd(int counter, boolean loop) {
        super.onAnimationEnd(counter, loop);
    }

    /**
     * Continues the current task's chain on the same board and drops a task that belongs to
     * another board. When no follow-up exists, the first miss falls back to the zone's active tile
     * and sets pathWaited; the next miss leaves the zone and starts idling. A missing tile or one
     * without typeInfo also drops the zone. The executed result becomes currentTask directly, so
     * it is not recorded in recentTasks.
     */
    public void pickTargetZone() {
        if (targetZone != null && targetZone.getItems().size() != 0 && !isDepleted()) {
            if (currentTask != null && currentTask.board != targetZone) {
                currentTask = null;
            }
            Tile task = null;
            if (currentTask != null && currentTask.board != null) {
                task = currentTask.board.findSource(currentTask);
            }
            if (task == null) {
                if (pathWaited) {
                    pathWaited = false;
                    targetZone = null;
                    currentTask = null;
                    onIdleStart();
                    return;
                }
                task = targetZone.getActive();
                pathWaited = true;
            }
            if (task == null) {
                targetZone = null;
                return;
            }

            if (task.typeInfo == null) {
                targetZone = null;
                return;
            }
            scanNearby();
            this.currentTask = task.typeInfo.execute(this, task, this.getParent());
        }

    }

    /**
     * Empties the root zone's tiles while keeping the zone itself.
     */
    public void refreshRootZone() {
        mainZone.clearItems();
    }

    /**
     * Removes the constructor's zone only while it is still first in the list with kind -1, moving
     * currentZone over when it pointed there. The new zone is renamed and made main, but it is not
     * added to zones here.
     */
    public void setRootZone(Herd zone) {
        if (getZones().size() > 0 && getZones().get(0).kind == -1) {
            if (currentZone == getZones().get(0)) {
                currentZone = zone;
            }
            getZones().remove(0);
        }
        zone.name = game.getString(R.string.mainpuzzlefunc);
        this.mainZone = zone;
    }

    /**
     * Returns 1 when a task ran and 0 otherwise. It follows the current task's chain and falls
     * back to the root zone's active tile each time, recording the chosen tile through setTask.
     */
    public int pickNextTask() {
        if (mainZone.getItems().size() != 0 && !isDepleted()) {
            Tile task = null;
            if (currentTask != null && currentTask.board != null) {
                task = currentTask.board.findSource(currentTask);
            }
            if (task == null) {
                task = mainZone.getActive();
            }
            if (task == null) {
                return 0;
            }

            if (task.typeInfo != null) {
                scanNearby();
                Tile chosen = task.typeInfo.execute(this, task, this.getParent());
                setTask(chosen);
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    private void sleepTick() {
        // Wakes when energy is full, when hungry but no longer tired, or when thirsty. Otherwise
        // it adds sleepRate and calls the subclass hook.
        if (energy >= maxEnergy || (!isTired() && isHungry()) || (isThirsty()) ) {
            notifySleep();
            setIdle(0);
            return;
        } else {
            energy += sleepRate;
            onSleepStep();
        }
    }

    @Override
    public void tick() {
        // Each call costs one health, and reaching 0 updates the creature.
        health--;
        if (health <= 0) {
            update();
        }
    }

    protected void notifySleep() {
        cancelListenerOf(R.drawable.sleep);
    }

    /**
     * Picks the last inventory stack whose type equals direction, because the loop does not stop
     * at the first match. The parent must be set. A result of 1 with a living, touching target
     * restarts the use timer; otherwise the action is cleared by writing actionId directly,
     * without setAction's hooks, and -1 also drops the target.
     */
    protected int performTargetAction() {
        int result = 0;
        Item target = null;
        if (this.inventory != null) {
            for (Item item : this.inventory) {
                if (item.getItemId() == direction) target = item;
            }
        }
        Actor targetSprite = getParent();
        result = targetSprite.interact(this, target);
        if (target != null && target.amount == 0) {
            this.inventory.remove(target);
        }

        animIndex = 0;
        onUseEnd();
        if (result == 1 && !(targetSprite.baseScale <= 0) && isTouching(targetSprite)) {
            useTimer = targetSprite.getUseTime(this, direction);
        } else {
            actionId = 0;
            useTimer = -1;
            if (result == -1) setParent(null);
        }

        return result;
    }

    protected abstract void onUseEnd();

    protected abstract void onIdleStart();

    /**
     * Clamps to maxFood; a negative amount is not clamped at 0.
     */
    public void addFood(int amount) {
        this.food += amount;
        if (this.food > maxFood) this.food = maxFood;
    }

    protected void onTargetKilled(Actor target) {
    }

    /**
     * Uses a throttle of 5000 ms.
     */
    public void signal(int index, float power, Actor target) {
        signalWithDelay(index, power, target, 5000);
    }

    public void signalWithDelay(int index, float power, Actor target, int delay) {
        // Based on uptime; for example, a signal at 10000 ms blocks the next one until 15000 ms
        // with the default delay.
        if (SystemClock.uptimeMillis() >= lastActionTime + delay) {
            lastActionTime = SystemClock.uptimeMillis();
            spawnEffect(getFrameIds()[index]);
            setIdle(0);
            game.notifySignal(this, index, power);
        }
    }

    /**
     * A view of 0.01 or less means viewRange is used.
     */
    public Actor findTarget(int resTarget, float view) {
        float nearestRange = 0;
        if (view <= 0.01) {
            view = viewRange;
        }
        Actor tempTarget = getParent();
        // The current parent is kept when it matches the type and is within viewRange, which is
        // checked even when a different view was passed.
        if (tempTarget != null && (tempTarget.resourceId == resTarget) && isInRange(tempTarget)) {
            return tempTarget;
        }
        Set<Map.Entry<Actor, Float>> entries = sortedNearby.entrySet();
        Iterator<Map.Entry<Actor, Float>> iter = entries.iterator();
        Actor[] targets = new Actor[3];

        // sortedNearby runs from nearest to farthest, so the walk stops at the first entry beyond
        // view.
        while (iter.hasNext()) {
            Map.Entry<Actor, Float> entry = iter.next();

            Actor prey = entry.getKey();

            if (entry.getValue() > view) {
                return pickRandomTarget(targets);
            }
            // After the first match, the walk stops at entries more than scale/3 beyond it. For
            // example, scale 0.9 with the nearest at 2.0 ends the search past 2.3, so candidates
            // cluster near the closest one.
            if (targets[0] != null) {
                if (getScale() / 3 + nearestRange < entry.getValue()) {
                    return pickRandomTarget(targets);
                }
            }

            if (prey.resourceId == resTarget) {
                if (targets[0] == null) {
                    targets[0] = prey;
                    nearestRange = entry.getValue();
                } else if (targets[1] == null) {
                    targets[1] = prey;
                } else {
                    targets[2] = prey;
                    pickRandomTarget(targets);
                }
            }
            // еда которую он знает
            // or prey: a kind its Knowledge labels prey (LearningCreature.canUseFor, as IfCanUse asks of its use)
            // or, for explore, a kind known as much as noknown/lowknown/allknown says (LearningCreature.knowledgeLevel)
            else if ((resTarget == R.string.food && isKnownFood(prey.resourceId)) || (resTarget == R.string.prey
                    && this instanceof app.creature.LearningCreature && ((app.creature.LearningCreature) this).canUseFor(prey.resourceId, R.string.prey))
                    || (this instanceof app.creature.LearningCreature && ((app.creature.LearningCreature) this).knowledgeLevel(prey.resourceId) == resTarget)) {
                if (targets[0] == null) {
                    targets[0] = prey;
                    nearestRange = entry.getValue();
                } else if (targets[1] == null) {
                    targets[1] = prey;
                } else {
                    targets[2] = prey;
                    pickRandomTarget(targets);
                }

            }
            // любая вода
            else if (resTarget == R.string.drinkable &&
                    (prey.resourceId == R.string.water || prey.resourceId == R.string.dirtywater || prey.resourceId == R.string.infectedwater)) {
                if (targets[0] == null) {
                    targets[0] = prey;
                    nearestRange = entry.getValue();
                } else if (targets[1] == null) {
                    targets[1] = prey;
                } else {
                    targets[2] = prey;
                    pickRandomTarget(targets);
                }
            }
        }
        return pickRandomTarget(targets);
    }

    /**
     * With three candidates the chances are about 33, 33 and 34 percent; with two it is a coin
     * toss; with one it is returned; with none the result is null.
     */
    private Actor pickRandomTarget(Actor[] preys) {
        if (preys[0] != null && preys[1] != null && preys[2] != null) {
            double rand = Math.random();
            if (rand < 0.33f) {
                return preys[0];
            } else if (rand < 0.66f) {
                return preys[1];
            } else return preys[2];
        } else {
            if (preys[0] == null) return null;
            if (preys[1] == null) return preys[0];
            if (preys[2] == null) {
                if (Math.random() < 0.5f) {
                    return preys[0];
                } else return preys[1];
            } else return null;
        }
    }

    /**
     * Passing 0 clears the target and direction and, through setAction, picks the next task at
     * once.
     */
    public void setIdle(int state) {
        setAction(state, null, 0, 0f);
    }

    /**
     * Nothing happens unless the action, target, direction or path length differs, so repeating
     * the current action keeps its running timers. Cases that return keep the new label. Cases
     * that break fall through to actionId = 0, which refuses the action.
     */
    public void setAction(int act, Actor target, int dir, float pathLength) {
        if (this.actionId != act
                || target != getParent()
                || this.direction != dir
                || this.targetDistance != pathLength) {


            // Tears down the action being left; the other actions need no cleanup.
            switch (this.actionId) {
                case R.string.attack:
                    attackTimer = -1;
                    break;
                case R.string.use:
                    useTimer = -1;
                    if (parentRef != null && parentRef.get() != null) {
                        if (parentRef.get().isRemoved()) {
                            parentRef = null;
                        }
                    }
                    break;
                case R.string.useitem:
                    this.heldItem = null;
                    break;

                case R.string.move:

                    distanceToTarget = -0.01f;
                    direction = 0;

                    break;
                case R.string.eat:
                    eatTimer = -1;
                    break;

            }

            this.actionId = act;
            this.direction = dir;
            this.targetDistance = pathLength;
            // Only positive actions set the target here; idle keeps the old parent reference.
            if (this.actionId > 0) setParent(target);
            switch (this.actionId) {
                case R.string.sleep:
                    // Sleep is accepted only when at least 300 energy is missing; for example,
                    // maxEnergy 1000 with energy 750 is refused.
                    if (energy + 300 <= maxEnergy) {
                        return;
                    }
                    break;
                case R.string.useitem:
                    // Needs one usable unit of the item type given as dir; its tempCount becomes
                    // the number of ticks the use lasts.
                    Item item = findItem(direction, 1);
                    if (item != null && item.canUse(this)) {
                        heldItem = item;
                        useItemTimer = heldItem.tempCount;
                        onUseItemStart();
                        return;
                    }
                    break;
                case R.string.voice:
                    // Always falls through to the reset below, so voice plays its effect once and
                    // leaves the creature idle.
                    if (direction > -1) {
                        spawnEffect(direction);

                        if (target != null) {
                            mirrored = target.getPosX() < getPosX();
                        }
                    }

                    break;
                case R.string.use:
                    if (direction > 0) {
                        heldItem = findItem(direction, 1);
                    }
                    // target must be non-null for use. A negative use time refuses the action.
                    int useTime = target.getUseTime(this, direction);
                    if (useTime > -1) {
                        if (direction != -1 && direction != 0 && direction != R.string.none && (direction <= 0 || heldItem == null)) {
                            break;
                        }
                        mirrored = target.getPosX() < getPosX();

                        setParent(target);
                        useTimer = useTime;
                        onUseStart();
                        return;
                    }
                    break;
                case R.string.move:
                    onMoveStart();
                    // A non-positive path length defaults to a walk of half a unit.
                    if (pathLength > 0) {
                        distanceToTarget = pathLength;
                    } else {
                        distanceToTarget = 0.5f;
                    }
                    setParent(target);
                    return;
                case R.string.attack:
                    this.reach = attackRange;

                    // An attack starts only when the target is already within attackRange; timer 1
                    // lets tickAttack strike on the next tick.
                    if (isTouching(target)) {
                        mirrored = target.getPosX() < getPosX();
                        setParent(target);
                        onAttackStart();
                        attackTimer = 1;
                        return;
                    }
                    break;
                case R.string.drink:
                    if (target != null) {
                        mirrored = target.getPosX() < getPosX();

                        setParent(target);
                        drinkTimer = drinkDuration;
                        return;
                    }
                    break;
                case R.string.eat:
                    if (target != null)
                    {
                        // Faces the target only when it is more than one step away horizontally,
                        // which keeps the sprite from flipping when the two are aligned.
                        if (Math.abs(target.getPosX() - getPosX()) > speed) {
                            mirrored = target.getPosX() < getPosX();
                        }
                        // Uses the same 300-unit margin as sleep, here measured against maxFood.
                        if (this.food + (300) <= maxFood) {

                            setParent(target);
                            eatTimer = this.eatDuration;
                            onEatStart();
                            return;
                        } else {
                            break;
                        }

                    }
                    break;

                // Idling immediately tries the next task from the target zone or the root zone.
                case 0:
                    onIdleStart();
                    if (targetZone != null) {
                        pickTargetZone();
                    } else {
                        pickNextTask();
                    }
                    return;
                // Other labels are kept as set, without any setup.
                default:
                    return;
            }

            // A refused action leaves the creature idle, but direction, target distance and any
            // parent remain as set above.
            this.actionId = 0;

        }
    }

    /**
     * A creature under attack records its attacker as follower when it has the heard zone.
     */
    protected void onAttackStart() {
        if (parentRef != null) {
            Actor sprite = parentRef.get();
            if (sprite != null) {
                if (sprite instanceof Creature) {
                    ((Creature) sprite).setFollower(this);
                }
            }
        }
    }

    /**
     * Picks way in [min, max] uniformly, where 1 is right, 2 is down, 3 is left and 4 is up. A min
     * of 2 rules out right, which lowers x, for a creature already at negative x (below -5.4 in
     * legacy mode). A max of 3 rules out up above the limit. For example, x -1 inside the map
     * allows down, left or up. Each step walks one unit without a target.
     */
    public void wander() {
        if (!isMoving()) {
            int min;
            int max;
            if (GameEngine.legacyMode) {
                float xLimit = getPosX();
                if (xLimit < -5.4f) {
                    min = 2;
                } else {
                    min = 1;
                }

                // Same curve as canMoveStep but without the scale term and with offset -3.46.
                float yLimit = (float) Math.sqrt(10.8f - (xLimit * xLimit / 100f)) + -3.46f;
                if (getPosY() > yLimit) {
                    max = 3;
                } else {
                    max = 4;
                }
            } else {
                if (getPosX() < 0) {
                    min = 2;
                } else {
                    min = 1;
                }
                if (GameSurfaceView.renderer.currentModel == null) return;
                if (getPosY() > GameSurfaceView.renderer.currentModel.height) {
                    max = 3;
                } else {
                    max = 4;
                }


            }

            int way = min + (int) (Math.random() * ((max - min) + 1));
            int towards = R.string.right;
            if (way == 1) towards = R.string.right;
            if (way == 2) towards = R.string.down;
            if (way == 3) towards = R.string.left;
            if (way == 4) towards = R.string.up;


            setAction(R.string.move, null, towards, 1);
        }
    }

    public float getBonusRange() {
        return 0;
    }


    public float getMinReach() {
        return this.minReach;
    }

    public float getAttackRange() {
        return attackRange;
    }


    /**
     * setIdle does nothing when the creature is already idle with the same target, direction and
     * distance; the zone is then picked up by the next think.
     */
    public void setTargetZone(Herd zone) {
        targetZone = zone;
        setIdle(0);
    }

    public Herd getTargetZone() {
        return this.targetZone;
    }

    public float getSearchRange() {
        return this.searchRange;
    }

    /**
     * Ignores null. Keeps the eight most recent tiles and gives an icon-less tile one, with grass
     * using its own head drawable.
     */
    public void setTask(Tile tile) {
        if(tile == null) return;
        this.recentTasks.add(tile);
        if(recentTasks.size()>8){
            recentTasks.remove(0);
        }
        if (tile.icon==null) {
            tile.icon = tile.value == R.string.grass ? Integer.valueOf(R.drawable.grass_head) : game.drawableMap.get(tile.value);
        }
        this.currentTask = tile;
    }

    /**
     * Damage returned by the target's onAttacked is also subtracted from this creature's own
     * baseScale. The fight goes on only if the target survived, its baseScale changed and
     * thinkCounter is below 2; a kill calls onTargetKilled and drops the target, and an unchanged
     * target ends the attack. If this creature's baseScale reaches 0, it returns before going
     * idle.
     */
    protected float attackTarget() {
        boolean breakAttack = true;
        boolean lowThink = this.thinkCounter < 2;
        float damage = 0f;
        Actor target = this.getParent();
        float before = target.baseScale;
        if (before > 0) {
            damage = target.onAttacked(this, this.attackPower);
            this.baseScale -= damage;
            this.attackTimer = this.attackCooldown;
            float after = target.baseScale;
            if (after <= 0) {
                onTargetKilled(target);
                target.update();
                setParent(null);
            } else if (before != after) breakAttack = lowThink;
            if (this.baseScale <= 0) return damage;
        } else {
            setParent(null);
        }
        if (breakAttack) setIdle(0);
        return damage;
    }


    public void drink() {
        drinkTimer--;
        Actor target = getParent();

        // Accepts only the three water labels, and the cast on the next lines requires the water
        // to be Healthy.
        if (target != null && ((target.resourceId == R.string.water || target.resourceId == R.string.dirtywater || target.resourceId == R.string.infectedwater))) {

            int water = target.onDrunk(this);
            if (baseScale <= 0) {
                update();

            } else {
                this.water += water;
                // Stops when nothing was gained, water exceeds maxWater, the timer runs out or the
                // source is dead.
                if (water == 0 || this.water > maxWater || drinkTimer < 1 || ((Healthy) target).isDead()) finishDrink();
            }
        } else {

            finishDrink();
        }
    }

    /**
     * Writes actionId directly, so no task is picked here; the next think does that.
     */
    public void finishDrink() {
        drinkTimer = drinkDuration;
        actionId = 0;
        drinkTimer = -1;
        setParent(null);
    }

    /**
     * Returns the satiation gained this tick. Going over maxFood clamps food and zeroes the timer,
     * so eating ends in the same call.
     */
    public int eat() {
        this.eatTimer--;
        Actor target = this.getParent();
        int satiate = 0;
        if (target != null) {
            satiate = target.onEaten(this);
            if (satiate <= 0) {
                finishEating();
                return 0;
            } else if (baseScale <= 0) {
                this.update();
            } else {
                this.food += satiate;
                this.eatProgress += satiate;
                this.totalEaten += satiate;
                update(satiate);
                if (this.food > this.maxFood) {
                    this.eatTimer = 0;
                    this.food = this.maxFood;
                }
                if (satiate == 0 || this.eatTimer < 1 || ((target instanceof Healthy) && ((Healthy) target).isDead())) {
                    finishEating();
                    return satiate;
                }
            }
        } else {
            finishEating();
        }
        return satiate;
    }

    /**
     * Reloads the timer to the full duration so that the next meal starts fresh.
     */
    public void finishEating() {
        actionId = 0;
        this.eatTimer = this.eatDuration;
        this.setParent(null);
        onEatEnd();
    }

    protected abstract void onEatEnd();

    protected abstract void onMoveStart();

    protected abstract void onUseStart();

    /**
     * Hits the target once per tick; a -1 from onHit or an expired timer completes the use through
     * performTargetAction.
     */
    protected void tickUse() {

        this.useTimer--;
        if (getParent() == null) {
            actionId = 0;
            useTimer = -1;
            return;
        }
        int damage = getParent().onHit(this, direction);
        if (baseScale <= 0) {
            update();
            return;
        }

        if (damage == -1 || useTimer < 1) {
            performTargetAction();
        }
    }

    protected void tickUseItem() {
        // Pre-decrement means a tempCount of 3 consumes the item on the third tick.
        if (--this.useItemTimer < 1) {
            consumeHeldItem();
        }
    }

    protected void onUseItemStart() {

    }

    /**
     * Applies the effect every time, but uses up a unit only when the item is active; an empty
     * stack leaves the inventory.
     */
    protected void consumeHeldItem() {
        heldItem.apply(this);
        if (heldItem.isActive())
            heldItem.amount -= 1;
        if (heldItem.amount < 1) {
            inventory.remove(heldItem);
            heldItem = null;

        }
        this.setIdle(0);
    }

    protected void tickAttack() {
        // Strikes when the countdown reaches 0 while touching, and attackTarget reloads
        // attackCooldown. Out of reach the attack ends and thinkCounter is reloaded, which delays
        // the next task pick by a full interval.
        if (--this.attackTimer <= 0) {
            if (isTouching(getParent())) {
                if (animated) {
                    attacking = false;
                }
                attackTarget();
                return;
            } else {
                setIdle(0);
                this.thinkCounter = this.thinkInterval;
            }
        }
    }

    protected void grow() {
        // Stops once the scale reaches maxScale, and only while visible.
        if (visible && (getScale() < maxScale)) {
            setScale(getScale() + growthRate);
        }

    }


    protected void learnFood() {
        // Adds the generic food label itself, not a specific resource.
        knownFoodTypes.add(R.string.food);
    }


    /**
     * Accumulates twice the swipe speed, and only toward a side that has a neighbouring zone;
     * passing plus or minus 1 switches the zone and resets the offset. For example, speed 0.3
     * gives 0.6 and then 1.2, so the second call switches. Tile icons are refreshed for the newly
     * shown zone.
     */
    public void swipeZone(float speed) {
        boolean changed = false;
        int id = getZones().indexOf(currentZone);
        if (speed < 0 && id > 0 && (game.swipeOffset += speed * 2f) < -1f) {
            currentZone = getZones().get(id - 1);
            game.swipeOffset = 0;
            changed = true;
        }
        if (speed > 0 && id < getZones().size() - 1 && (game.swipeOffset += speed * 2f) > 1f) {
            currentZone = getZones().get(id + 1);
            game.swipeOffset = 0;
            changed = true;
        }
        if (changed) {
            for (Tile item : currentZone.getItems()) {
                item.icon = game.drawableMap.get(item.value);
            }
        }
    }

    /**
     * Orders actors by the distance stored for them in the shared map.
     */
    private class DistanceComparator implements Comparator<Actor> {
        Map<Actor, Float> distances;

        public DistanceComparator(Map<Actor, Float> distances) {
            this.distances = distances;
        }

        @Override
        // from closest to farthest
        public int compare(Actor a, Actor b) {
            // Ties return 1, so equal distances never merge in the TreeMap.
            if (distances.get(a) < distances.get(b)) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    /**
     * Rebuilds both maps from scratch. Removed objects, traces, dirt, hunters that have a home,
     * dying actors and, for wolves, grass are skipped. Only actors within viewRange are kept.
     */
    public void scanNearby() {
        long time = System.currentTimeMillis();
        nearbyDistances.clear();
        sortedNearby.clear();
        if (viewRange > 0) {
            for (Actor sprite : game.world.getObjects()) {
                if (sprite.isRemoved() || sprite instanceof TraceSprite) continue;
                if (this.resourceId == R.string.wolf && sprite.resourceId == R.string.grass) {
                    continue;
                }
                if (sprite.resourceId == R.string.dirt) continue;
                if ((sprite instanceof Hunter) && ((Hunter) sprite).home != null) continue;

                // Skips itself and sprites whose animIndex equals their own resource id.
                if ((sprite.getDeathAnimation() != -1 && sprite.animIndex == sprite.getDeathAnimation()) || sprite == this) {
                    continue;
                }
                double tempDistance;
                float realDistance;

                // The normal mode measures between centres; legacy mode measures between positions
                // and subtracts half of this creature's scale.
                if (!GameEngine.legacyMode) {
                    float x1 = getPosX() + (getScale() / 2);
                    float y1 = getPosY() + (getScale() / 2);
                    float x2 = sprite.getPosX() + (sprite.getScale() / 2);
                    float y2 = sprite.getPosY() + (sprite.getScale() / 2);
                    realDistance = (float) Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
                } else {
                    float x1 = (getPosX() - sprite.getPosX());
                    float y1 = (getPosY() - sprite.getPosY());
                    tempDistance = Math.sqrt((x1 * x1) + (y1 * y1));
                    tempDistance -= getScale() / 2f;
                    realDistance = (float) tempDistance;
                }


                if (realDistance <= viewRange) {
                    nearbyDistances.put(sprite, realDistance);
                }
            }

        }

        if (nearbyDistances.size() > 0) {

            sortedNearby.putAll(nearbyDistances);
        }
    }

    /**
     * Chooses the axis with the larger separation and walks along it with the predator as target,
     * so moveTowardTarget recomputes the distance each tick.
     */
    public void fleeFrom(Actor predator) {
        float xDiff = 0f, yDiff = 0f;
        if (GameEngine.legacyMode) {
            xDiff = posX - predator.posX;
            yDiff = posY;
            if (posY > predator.posY || (this instanceof Hunter) || (this instanceof Zombie)) {
                yDiff -= predator.posY;
            } else {
                yDiff -= predator.posY;
                yDiff -= drawScale / 3f;
            }
        } else {
            xDiff = posX + (scale / 2f) - (predator.posX + (predator.scale / 2f));
            yDiff = posY + (scale / 2f) - (predator.posY + (predator.scale / 2f));
        }


        float currentXDiff;
        int dir;
        if (Math.abs(xDiff) > Math.abs(yDiff)) {
            dir = (xDiff > 0f) ? R.string.right : R.string.left;
            currentXDiff = xDiff;
        } else {
            if (yDiff > 0f) {
                dir = R.string.down;
                currentXDiff = yDiff;

            } else {
                currentXDiff = yDiff;
                dir = R.string.up;
            }

        }

        // Walk length is the separation minus reach, capped at 1. For example, a separation of 3
        // with reach 0.5 gives 1, while 1.2 gives 0.7.
        currentXDiff = Math.abs(currentXDiff) - reach;
        if (!(currentXDiff < 1f)) {
            currentXDiff = 1f;
        }

        this.setAction(R.string.move, predator, dir, currentXDiff);
    }

    /**
     * Takes a one-unit step with no target, so the walk ends by counting down.
     */
    public void moveAwayFrom(Actor predator) {
        float xDiff = getPosX() - predator.getPosX();
        float yDiff = getPosY() - predator.getPosY();
        int dir = Math.abs(xDiff) > Math.abs(yDiff) ? (xDiff > 0 ? R.string.left : R.string.right) : (yDiff > 0 ? R.string.up : R.string.down);

        int distance = 1;
        this.setAction(R.string.move, null, dir, distance);
    }

    /**
     * The distance must be strictly less than reach; with reach 0.5, a distance of exactly 0.5
     * does not touch.
     */
    public boolean isTouching(Actor target) {
        boolean intersectVertical = false;
        if (target == null) {
            return false;
        } else if (GameEngine.legacyMode) {
            if (getPosY() > target.getPosY() || (this instanceof Hunter) || (this instanceof Zombie)) {
                intersectVertical = Math.sqrt(Math.pow(getPosX() - target.getPosX(), 2d) + Math.pow(getPosY() - target.getPosY(), 2d)) < (double) this.reach;
            } else {
                // In legacy mode, creatures other than Hunter and Zombie that are below the target
                // measure from a point drawScale/3 lower.
                intersectVertical = Math.sqrt(Math.pow(getPosX() - target.getPosX(), 2d) + Math.pow(getPosY() - target.getPosY() - (drawScale / 3f), 2d)) < (double) this.reach;
            }
            return intersectVertical;
        } else {
            float xDiff = posX + (scale / 2f) - (target.posX + (target.scale / 2f));
            float yDiff = posY + (scale / 2f) - (target.posY + (target.scale / 2f));
            return Math.sqrt((xDiff * xDiff) + (yDiff * yDiff)) < this.reach;
        }
    }

    public boolean isMoving() {
        return (this.distanceToTarget > 0);
    }

    @Override
    public int select(int type) {
        // Plays the selection sound and effects only when type equals zoneId, then defers to
        // Actor.
        if (this.zoneId == type) {
            game.playSound(0);
            game.effectSprite.activate();
            game.fieldSprite.activate();
        }
        return super.select(type);
    }
}
