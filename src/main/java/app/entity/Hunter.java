/*
 * Defines a hunter creature that runs a small condition-and-action program and picks its animation
 * from the event it is handling. One template program is built by the first hunter constructed,
 * and the spawn methods copy its tiles into each new hunter's mainZone. registerHunter must run
 * first: it fills the shared sprite table, whose slot getSprite reads through animIndex, and
 * registers the type and its cost. setWeapon turns a weapon id into weaponState and attack stats,
 * and addItem and giveItem call it when a rifle or axe is gained or handed over. The transient
 * home reference is saved as homeId by releaseReferences and looked up again in afterLoad.
 */
package app.entity;

import app.creature.Creature;
import app.engine.Herd;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.items.AxItem;
import app.items.RifleItem;
import app.condition.ConditionNode;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hunter extends Creature {
    /**
     * Tick count at which update last spawned its effect. Being transient, it is left out of Java
     * serialization.
     */
    private transient long lastTickTime =0;

    private static int hunterNameId = R.string.hunter;
    private static int pendingCount = 0;

    /**
     * One table for all hunters, with twelve slots indexed by animIndex.
     */
    private static Animation[] sprites = new Animation[12];

    /**
     * Template program, created when the class initializes, so Actor.game must already exist by
     * then. Its title joins the hunter and survival strings with a hyphen.
     */
    private static Herd behaviorTree = new Herd(R.string.survival, Actor.game.getString(hunterNameId) + "-" + Actor.game.getString(R.string.survival));
    protected transient House home;
    /**
     * Amounts passed to addCo2 and addO2 on every breathe call; the oxygen amount is negative, so
     * each breath takes oxygen away.
     */
    private static float co2Change = 0.19F;
    private static float o2Change = -0.045F;
    /**
     * Raised by the constructor, lowered by remove and zeroed by resetCount; getCount reports it.
     */
    static int hunterCount;
    /**
     * spriteId of the home, written by releaseReferences (0 for none) and read by afterLoad.
     */
    int homeId;
    /**
     * Sprite slot used for the attack animation: 2 rifle, 6 bare hands, 7 axe. onAttackStart
     * copies it into animIndex.
     */
    int weaponState;

    /**
     * The constructor builds the template when it is empty, so copyItems at this point always has
     * tiles to copy. Copying happens before attach, so the zone is already filled when the hunter
     * joins it.
     */
    public static Hunter spawnHunter(float x, float y) {
        Hunter hunter = new Hunter();
        Actor.game.world.add(hunter);
        hunter.setPosX(x);
        hunter.setPosY(y);
        hunter.mainZone.copyItems(behaviorTree.getItems());
        hunter.mainZone.attach(hunter);
        return hunter;
    }

    /**
     * Same steps as spawnHunter, but the hunter goes into the caller's list instead of
     * Actor.game.world.
     */
    public static Hunter spawnHunterInList(float x, float y, CopyOnWriteArrayList<Actor> list) {
        Hunter hunter = new Hunter();
        list.add(hunter);
        hunter.setPosX(x);
        hunter.setPosY(y);
        hunter.mainZone.copyItems(behaviorTree.getItems());
        hunter.mainZone.attach(hunter);
        return hunter;
    }

    public static CopyOnWriteArrayList<Tile> copyBehaviors() {
        // CopyOnWriteArrayList.clone is shallow, so the returned list shares the same tile objects
        // as the template.
        return (CopyOnWriteArrayList)behaviorTree.getItems().clone();
    }

    // Builds the default program that every new hunter copies.
    private static void buildBehaviorTree() {
        // The root asks whether the hunter is hungry. Its true branch checks whether it sees food,
        // then whether it touches it, then eats and sleeps. Its false branch checks whether it
        // sees a wolf, attacks it when in radius or approaches it otherwise, and runs find when no
        // wolf is seen.
        ConditionNode ifHungryNode = new ConditionNode(R.string.ifhungry);
        behaviorTree.addItem(ifHungryNode);
        // Only the root node is flagged isExit.
        ifHungryNode.isExit = true;
        ConditionNode ifSeeFoodNode = new ConditionNode(R.string.ifsee);
        ifSeeFoodNode.value = R.string.food;
        // Each condition gets one link passing true and one passing false. Food checks chain to
        // the right, and the wolf side starts upward.
        ifHungryNode.link(ifSeeFoodNode, Tile.Direction.jRIGHT, true);
        behaviorTree.addItem(ifSeeFoodNode);
        ConditionNode ifSeeWolfNode = new ConditionNode(R.string.ifsee);
        ifSeeWolfNode.value = R.string.wolf;
        ifHungryNode.link(ifSeeWolfNode, Tile.Direction.jUP, false);
        behaviorTree.addItem(ifSeeWolfNode);
        Tile findNode = new Tile(R.string.find);
        ifSeeWolfNode.link(findNode, Tile.Direction.jUP, false);
        behaviorTree.addItem(findNode);
        ConditionNode ifInRadiusNode = new ConditionNode(R.string.ifinattackradius);
        ifInRadiusNode.value = R.string.wolf;
        ifSeeWolfNode.link(ifInRadiusNode, Tile.Direction.jLEFT, true);
        behaviorTree.addItem(ifInRadiusNode);
        Tile attackNode = new Tile(R.string.attack);
        ifInRadiusNode.link(attackNode, Tile.Direction.jLEFT, true);
        behaviorTree.addItem(attackNode);
        Tile approachWolfNode = new Tile(R.string.approach);
        ifInRadiusNode.link(approachWolfNode, Tile.Direction.jUP, false);
        behaviorTree.addItem(approachWolfNode);
        ConditionNode ifTouchFoodNode = new ConditionNode(R.string.ifintouch);
        ifTouchFoodNode.value = R.string.food;
        ifSeeFoodNode.link(ifTouchFoodNode, Tile.Direction.jRIGHT, true);
        behaviorTree.addItem(ifTouchFoodNode);
        Tile eatNode = new Tile(R.string.eat);
        ifTouchFoodNode.link(eatNode, Tile.Direction.jRIGHT, true);
        behaviorTree.addItem(eatNode);
        Tile sleepNode = new Tile(R.string.sleep);
        // attach is used here instead of link, so sleep follows eat with no condition.
        eatNode.attach(sleepNode, Tile.Direction.jRIGHT);
        behaviorTree.addItem(sleepNode);
        Tile approachFoodNode = new Tile(R.string.approach);
        ifTouchFoodNode.link(approachFoodNode, Tile.Direction.jDOWN, false);
        behaviorTree.addItem(approachFoodNode);
    }

    /**
     * Must run before any hunter is drawn, because getSprite reads sprites[animIndex] and these
     * slots are null until now. The slot numbers are the animIndex values used below: 0 idle, 1
     * walk, 2 shoot, 4 using, 5 talk, 6 boxing, 7 cut, 9 digging, 10 eat, 11 sleep.
     */
    public static void registerHunter() {
        Actor.game.knownIds.add(hunterNameId);
        // The cost is keyed by the localized name string, not by the resource id.
        Actor.game.costs.put(Actor.game.getString(hunterNameId), 3500.0F);
        Actor.game.typeRegistry.put(hunterNameId, Hunter.class);
       sprites[0] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.man_idle));
       sprites[1] = new Animation(6, Actor.game.renderer.loadTexture(R.drawable.man_walk));
        sprites[2] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.man_shoot));
        // Slot 3 holds a single-frame head image. Slot 8, the die animation, is the only one
        // constructed with the extra true argument.
        sprites[3] = new Animation(1, Actor.game.renderer.loadTexture(R.drawable.man_head));
        sprites[4] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.man_using));
        sprites[5] = new Animation(5, Actor.game.renderer.loadTexture(R.drawable.man_talk));
        sprites[6] = new Animation(5, Actor.game.renderer.loadTexture(R.drawable.man_boxing));
        sprites[7] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.man_cut));
        sprites[8] = new Animation(8, Actor.game.renderer.loadTexture(R.drawable.man_die), true);
        sprites[9] = new Animation(5, Actor.game.renderer.loadTexture(R.drawable.man_digging));
        sprites[10] = new Animation(6, Actor.game.renderer.loadTexture(R.drawable.man_eat));
        sprites[11] = new Animation(4, Actor.game.renderer.loadTexture(R.drawable.man_sleep));

        // The cache stores this same array object, so it sees the slots filled above.
        GameRenderer.spriteCache.put(hunterNameId, sprites);
    }

    @Override
    protected void onChildBorn(app.entity.Creature otherActor) {

    }

    public Hunter() {
        super(hunterNameId);
        this.tags.add(Integer.valueOf(R.string.eat));
        this.tags.add(Integer.valueOf(R.string.drink));
        this.tags.add(Integer.valueOf(R.string.attack));
        this.tags.add(Integer.valueOf(R.string.use));
        this.inventorySlots = 7;
        this.carryCapacity = 50.0F;
        this.stackLimit = 2;
       this.frameDelay = 7;
        // Every construction is counted, including hunters made through either spawn method.
        ++hunterCount;
        this.animated = true;
        this.speed = 0.03F;
        this.baseScale = this.setZoom(300.0F);
        this.setScale(1.0F);
        // Tolerances are derived after setScale(1.0F), so they follow the scale in effect at that
        // point.
        this.toleranceX = 0.4F * this.scale;
        this.toleranceY = 0.9F * this.scale;
        this.setWeapon(R.string.hand);
        // Starting health is seven days of ticks. For example, with 1000 ticks per day, health
        // starts at 7000.
        this.health = this.getDelay();
        this.cooldown = Actor.game.getTicksPerDay();
        this.viewRange = 6.0F;
        this.eatDuration = 100;
        this.drinkDuration = 100;
        this.thinkInterval = 25;
        this.minReach = 0.55F;

        int ticks = Actor.game.getTicksPerDay();
        this.maxEnergy = ticks;
        this.energy = ticks;
        this.sleepRate = 3.5F;
        // Sleep starts below 30% of a day's energy. For example, 1000 ticks gives a maxEnergy of
        // 1000 and a threshold of 300.
        this.sleepThreshold = (int)(this.maxEnergy * 0.3F);

        // Food types are learned before water and food are filled.
        this.learnFood();

        ticks = Actor.game.getTicksPerDay();
        this.maxWater = ticks;
        this.water = ticks;
        this.thirstThreshold = (int)(this.maxWater * 0.3F);

        ticks = Actor.game.getTicksPerDay();
        this.maxFood = ticks;
        this.food = ticks;
        this.hungerThreshold = (int)(this.maxFood * 0.3F);
        // Only the first hunter, constructed while the template is empty, builds it; later hunters
        // find it already filled.
        if(behaviorTree.getItems().size() == 0)buildBehaviorTree();

    }
    protected void onAttackStart() {
        // Restarts at frame 0 in the weapon's slot, for example slot 2 (shoot) for a rifle.
        this.animIndex = this.weaponState;
        this.frameIndex = 0;
        this.attacking = true;
    }
    public int getUseTime(Actor other, int itemId) {
        return 0;
    }
    protected void onMoveStart() {
        this.animIndex = 1;
    }
    protected void onUseStart() {
        // Slot 4 (using) is the default and remains in place when nothing is held. A shovel
        // switches to slot 9 (digging) and an axe to slot 7 (cut).
        this.animIndex = 4;
        Item item = this.heldItem;
        if(item==null)return;
        if(item.getItemId()== R.string.shovel){
            this.animIndex = 9;
        }else if(item.getItemId()== R.string.axitem){
            this.animIndex = 7;
        }
    }

    protected void onUseItemStart() {
        // heldItem is read without a null check, so an item must be held when this is called.
        // Milk, mushrooms and meat use slot 10 (eat), a shovel slot 9, and anything else slot 4.
        int itemId = this.heldItem.getItemId();
        if(itemId==R.string.milk ||itemId==R.string.mushroomitem ||itemId==R.string.meatitem){
            this.animIndex = 10;
        }else if(itemId==R.string.shovel){
            this.animIndex = 9;
        }else{
            this.animIndex = 4;
        }
    }
    public int getCapacity() {
        return 8;
    }

    protected void consumeHeldItem() {
        // The animation returns to idle before the base class consumes the item.
        this.animIndex = 0;
        super.consumeHeldItem();
    }

    protected void learnFood() {
        // Mushroom, meat, poor meat and flower are added before the base class adds its own food
        // types.
        this.knownFoodTypes.add(R.string.mushroom);
        this.knownFoodTypes.add(R.string.meat);
        this.knownFoodTypes.add(R.string.poormeat);
        this.knownFoodTypes.add(R.string.flower);
        super.learnFood();
    }
    public void showBubble(Integer id) {
        this.setBubble(id, 0.0F, 0.2F, false, false);
    }

    /**
     * No move delay while the hunter is in a house.
     */
    public int getMoveDelay() {
        return this.home == null ? super.getMoveDelay() : 0;
    }
    protected void onEatEnd() {
        this.animIndex = 0;

    }
    protected void onMoveEnd() {
        this.animIndex = 0;
    }

    public void remove() {
        // The hunter leaves a Meat at its own position, sized by its zoom truncated to an int,
        // before it is removed.
        Actor.game.world.add(new Meat((int)this.getZoom(), this.getPosX(), this.getPosY()));
        --hunterCount;
        super.remove();
    }

    public void resetCount() {
        hunterCount = 0;
    }

    public int getMaxChildren() {
        return 0;
    }

    public void onRelease() {
        pendingCount = 0;
    }

    /**
     * home is transient, so its spriteId is stored here (0 for none). afterLoad looks it up again
     * from that id.
     */
    public void releaseReferences() {
        if (this.home != null) {
            this.homeId = this.home.spriteId;
            this.home = null;
        } else {
            this.homeId = 0;
        }
        super.releaseReferences();
    }

    public float getBonusRange() {
        return 0.4F;
    }
    public boolean giveItem(Actor caller, int itemCount, Item item) {
        // Handing over a rifle or an axe puts the hunter back on bare hands.
        boolean given = super.giveItem(caller, itemCount, item);
        if(item instanceof RifleItem){
            this.setWeapon(R.string.hand);
        }else if(item instanceof AxItem){
            this.setWeapon(R.string.hand);
        }
        return given;
    }
    public int getDelay() {
        // Seven days of ticks; the constructor also uses this value as starting health.
        return 7 * Actor.game.getTicksPerDay();
    }

    public Animation getSprite() {
        return sprites[this.animIndex];
    }

    public void update(float deltaTime) {
        // animIndex is set to 10 on each call. An effect is spawned and the frame restarts only
        // once more than 22 ticks have passed. For example, with a last time of 100, tick 123
        // fires and tick 122 does not.
        this.animIndex = 10;
        long currentTime = Actor.game.getTickCount();
        if (currentTime - lastTickTime > 22) {
            this.spawnEffect(10);
            this.frameIndex = 0;
            lastTickTime = currentTime;
        }
    }

    protected void notifyView() {
        // The animation returns to idle before the base class updates the view.
        this.animIndex = 0;
        super.notifyView();
    }

    /**
     * If addO2 returns exactly 0, baseScale drops by 0.1.
     */
    public void breathe() {
        Actor.game.addCo2(co2Change);
        float o2Left = Actor.game.addO2(o2Change);
        if (o2Left == 0.0F) {
            this.baseScale -= 0.1F;
        }
    }
    protected void onTalkStarted() {
        this.animIndex = 5;
    }
    public float onAttacked(Actor caller, float damage) {
        // Damage is taken from baseScale, not from health. The hunter flashes for 3 ticks, and the
        // method returns 0.
        this.baseScale -= damage;
        this.flashTicks = 3L;
        return 0.0F;
    }
    /**
     * Picking up a rifle or axe equips it at once, if it was taken. setWeapon then finds the item
     * again through findItemByType.
     */
    public boolean addItem(Item item) {
        boolean added = super.addItem(item);
        if (added && (item instanceof RifleItem ||item instanceof AxItem)) {
            this.setWeapon(item.getItemId());
        }
        return added;
    }
    public int onHit(Actor caller, int itemId) {
        return 0;
    }
    public int onEaten(app.entity.Creature actor) {
        // Eating a hunter costs the eater 5 from its baseScale before the base class handles the
        // rest.
        actor.baseScale -= 5.0F;
        return super.onEaten(actor);
    }

    protected void onStatsChanged() {
        this.animIndex = 4;
    }

    protected void onUseEnd() {
        this.animIndex = 0;
    }

    /**
     * The home is restored only for a stored id above 0. The unit found is cast to House.
     */
    public void afterLoad() {
        if (this.homeId > 0) {
            this.home = (House)Actor.game.findUnitById(this.homeId);
        }
        super.afterLoad();
    }

    protected void onIdleStart() {
        this.animIndex = 0;
    }

    public void updateBase() {
        // Draws through the base class even while a home is set, unlike draw.
        super.draw();
    }

    /**
     * The hunter is hidden while it is in a house. updateBase draws regardless.
     */
    public void draw() {
        if (this.home == null) {
            super.draw();
        }
    }

    public void onSleepStep() {
        this.animIndex = 11;
    }
    public int interact(Actor other, Item item) {
        return 0;
    }

    /**
     * attacking mirrors whether a home is set. Clearing the home makes the hunter visible
     * again, resets its scale to maxScale and sets frameTimer to 100.
     */
    public void setHome(House home) {
        this.home = home;
        this.attacking = home != null;
        if (home == null) {
            this.visible = true;
            this.setScale(this.maxScale);
        }
        if (home == null) {
            this.frameTimer = 100;
        }
    }

    public void setWeapon(int weaponId) {
        // Axe gives slot 7, power 20, cooldown 15, range 1.0. Bare hands give slot 6, no held
        // item, power 7, cooldown 8, range 0.6. Rifle gives slot 2, power 45, cooldown 35, range
        // 3.4. Any other id changes nothing.
        if (weaponId != R.string.axitem) {
            if (weaponId != R.string.hand) {
                if (weaponId == R.string.rifle) {
                    this.weaponState = 2;
                    this.heldItem = this.findItemByType(weaponId);
                    this.attackPower = 45.0F;
                    this.attackCooldown = 35;
                    this.attackRange = 3.4F;
                }
            } else {
                this.weaponState = 6;
                this.heldItem = null;
                this.attackPower = 7.0F;
                this.attackCooldown = 8;
                this.attackRange = 0.6F;
            }
        } else {
            this.weaponState = 7;
            this.heldItem = this.findItemByType(weaponId);
            this.attackPower = 20.0F;
            this.attackCooldown = 15;
            this.attackRange = 1.0F;
        }

    }
    public int getCount() {
        return hunterCount;
    }
    protected float attackTarget() {
        // A rifle spawns effect 7 before the base class resolves the attack.
        if(this.heldItem instanceof RifleItem){
            this.spawnEffect(7);
        }
        return super.attackTarget();
    }

    @Override
    public int[] getFrameIds() {
        // A new array is built on each call, so callers may change it without affecting later
        // calls.
        int[] types = new int[3];
        types[0] = 7;
        types[1] = 8;
        types[2] = 10;
        return types;
    }
}
