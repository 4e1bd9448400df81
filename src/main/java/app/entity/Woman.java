/*
 * Defines a Hunter variant that can carry and bear children. tick() counts pregnancyTimer down,
 * fills the pregnancy bar in proportion, and creates a Baby when the timer reaches zero. After
 * that, the Baby is ticked each turn while it exists. breed() makes at most getMaxChildren()
 * children through game.createUnit. It keeps only weak references to them and hands each to home.
 * spawn() is the entry point that places a new woman and copies the shared survival tree into her
 * mainZone. Live and dead totals are class-wide statics.
 */
package app.entity;

import app.engine.Herd;
import app.engine.SpriteManager;
import app.engine.Tile;
import app.level.objects.LabeledSprite;
import app.condition.ConditionNode;
import com.zaldelia.lifecode.R;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Hunter variant whose counters are class-wide statics, so every instance reports the same
 * aliveCount through getType().
 */
public class Woman extends Hunter {
    public static int womanName = R.string.woman;
    private static int aliveCount;
    private static int deadCount;
    /**
     * Indexed by animIndex, which this class only ever sets to 0. Valid indices are 0 to 2.
     */
    private static Animation[] frames = new Animation[3];
    private static Herd behavior = new Herd(R.string.survival,
            game.getString(womanName) + "-" + game.getString(R.string.survival));
    /**
     * While positive, this drives the pregnancy bar and blocks setIdle().
     */
    private int pregnancyTimer;
    /**
     * Transient and rebuilt elsewhere; remove() unregisters it and releaseReferences() clears it.
     */
    private transient LabeledSprite pregnancyBar;
    private transient Baby pregnancy;
    /**
     * Holds the baby's spriteId across a release of references, when the Baby object itself is
     * dropped.
     */
    private int babyId;
    /**
     * Weak references let each Child be collected even while listed here.
     */
    private transient CopyOnWriteArrayList<WeakReference<Child>> children;
    /**
     * One tenth of getDelay(), using integer division: 1000 gives 100. It is the denominator of
     * the bar fill in tick().
     */
    private final int maxPregnancyTime;

    public Woman() {
        resourceId = womanName;
        inventorySlots = 7;
        carryCapacity = 25;
        // Starts at the birth cooldown of 500, the same value breed() restores.
        cooldown = getBirthCooldown();
        stackLimit = 2;
        ++aliveCount;
        baseScale = setZoom(240.0f);
        attackPower = 30.0f;
        maxPregnancyTime = getDelay() / 10;
        // One less than the view range inherited from Hunter.
        viewRange--;
        eatDuration = 35;
        drinkDuration = 35;
        attackRange = 1.0f;
        setLabel(game.getString(womanName) + spriteId);
        // Water and food start at a full day of ticks; hunger sets in below 40% of maxFood.
        water = maxWater = game.getTicksPerDay();
        food = maxFood = game.getTicksPerDay();
        hungerThreshold = (int) (0.4f * maxFood);
        if (behavior.getItems().size() == 0) buildBehaviorTree();
    }

    // Shared decision tree: look for food, flee from wolves, eat and then sleep.
    private static void buildBehaviorTree() {
        Tile tile;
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

    /**
     * The woman is added to the world before she is positioned. The shared tree is then copied
     * into mainZone and attached to her.
     */
    public static Woman spawn(float x, float y) {
        Woman woman = new Woman();
        game.world.add(woman);
        woman.setPosX(x);
        woman.setPosY(y);
        woman.mainZone.copyItems(behavior.getItems());
        woman.mainZone.attach(woman);
        return woman;
    }

    public static int getBirthCooldown() {
        return 500;
    }

    @Override
    protected void onMoveEnd() {
        animIndex = 0;
    }

    @Override
    public void remove() {
        // The bar is unregistered from SpriteManager before the reference is cleared, so the
        // sprite is not left behind.
        SpriteManager.unregister(pregnancyBar);
        pregnancyBar = null;
        --aliveCount;
        ++deadCount;
        super.remove();
    }

    @Override
    public void tick() {
        // With maxPregnancyTime 100, the first tick takes the timer from 100 to 99 and sets fill
        // 0.01. When it reaches 0 the fill is 1.0, a Baby is created and the bar is deactivated.
        if (pregnancyTimer > 0) {
            --pregnancyTimer;
            pregnancyBar.setFill((maxPregnancyTime - pregnancyTimer) / (float) maxPregnancyTime);
            if (pregnancyTimer == 0) {
                pregnancy = new Baby(this);
                pregnancyBar.deactivate();
                animIndex = 0;
            }
        } else if (pregnancy != null) {
            pregnancy.onTick();
        }
        super.tick();
    }

    @Override
    public int getMaxChildren() {
        // Caps breed(): childCount must be below 2 for a child to be made.
        return 2;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        deadCount = 0;
    }

    @Override
    public void releaseReferences() {
        pregnancyBar = null;
        children = null;
        if (pregnancy != null) {
            // Only the baby's spriteId outlives the release, kept in babyId.
            babyId = pregnancy.spriteId;
            pregnancy = null;
        }
        super.releaseReferences();
    }

    @Override
    public Animation getSprite() {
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
    public void breed() {
        // Each successful call raises childCount, clears pregnancy and restarts the birth cooldown
        // before the child is created.
        if (childCount < getMaxChildren()) {
            ++childCount;
            pregnancy = null;
            cooldown = getBirthCooldown();
            // The list is created lazily and dropped again by onIdle(), so it may be
            // null here.
            if (children == null) children = new CopyOnWriteArrayList<WeakReference<Child>>();
            Math.random();
            WeakReference<Child> ref;
            // The unit is built by game.createUnit under the child type id and cast to Child.
            Child child = (Child) game.createUnit(R.string.child);
            ref = new WeakReference<Child>(child);
            children.add(ref);
            // The child is handed to home in addition to being listed here.
            home.addChild(child);
        }
    }

    @Override
    public void updateBase() {
        super.updateBase();
        // The baby is drawn after the base update, so it shows on top.
        if (pregnancy != null) pregnancy.draw();
    }

    @Override
    public void setIdle(int id) {
        // Idle requests are ignored while the pregnancy timer is running.
        if (pregnancyTimer == 0) {
            super.setIdle(id);
        }
    }

    @Override
    public int getCount() {
        return aliveCount;
    }
}
