/*
 * Meat lying in the world. registerMeat fills the two-slot sprite table and registers the type.
 * Each instance counts down from getDelay in tick, a hunter can pick it up through interact, and
 * creatures eat it in fixed bites through onEaten, which calls takeDamage. The static liveCount
 * and eatenCount follow construction and removal.
 */
package app.entity;

import app.engine.GameEngine;
import app.engine.Item;
import app.engine.Actor;
import app.items.MeatItem;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

/**
 * A carcass that expires after a quarter day, then hands its position and zoom to
 * PoorMeat.spawnAt.
 */
public class Meat extends WorldObject implements  Timed {
    private static Animation[] sprites = new Animation[2];
    /**
     * Raised by both constructors and lowered by remove. eatenCount rises on every remove, not
     * only on eating.
     */
    private static int liveCount = 0;
    private int ticksLeft;
    private static int eatenCount= 0;
    public static void registerMeat() {
        Actor.game.knownIds.add(R.string.meat);
        game.costs.put(game.getString(R.string.meat), 800.0F);
        game.drawableMap.put(R.string.meat, R.drawable.meat_head);
        game.typeRegistry.put(R.string.meat, Meat.class);
        sprites[0] = new Animation(1,game.renderer.loadTexture(R.drawable.meat));
        sprites[1] = new Animation(1,game.renderer.loadTexture(R.drawable.meat_head));
        GameRenderer.spriteCache.put(R.string.meat, sprites);
    }
    public Meat(int zoom, float x, float y) {
        super(zoom, x, y, R.string.meat);
        // Meat is drawn smaller (0.3) on the main menu and scPole screens, and at 0.5 elsewhere.
        this.maxScale =  Actor.game.screen == GameEngine.Screen.scMainMenu || Actor.game.screen ==  GameEngine.Screen.scPole ? 0.3F : 0.5F;
        this.setScale(this.maxScale);
        this.setTicksLeft(this.getDelay());
        ++liveCount;
    }
    public Meat() {
        // Defaults to zoom 300 at position (1, 1). Only this constructor lowers the depth by 0.01.
        super(300, 1.0F, 1.0F, R.string.meat);
        this.maxScale =  Actor.game.screen == GameEngine.Screen.scMainMenu || Actor.game.screen  ==  GameEngine.Screen.scPole ? 0.3F : 0.5F;
        this.setScale(this.maxScale);
        this.ticksLeft = this.getDelay();

        this.setDepth(this.getDepth() - 0.01F);
        ++liveCount;
    }
    public int getUseTime(Actor other, int itemId) {
        // Hunters take 20; any other actor, and a null actor, take 0.
        if (other == null) {
            return 0;
        } else {
            int value = 0;
            if (other instanceof Hunter) {
                value = 20;
            }
            return value;
        }
    }
    public void remove() {
        super.remove();
        --liveCount;
        ++eatenCount;
    }
    public void onTick() {
    }
    public void resetCount() {
        liveCount = 0;
    }

    public void onRelease() {
        eatenCount = 0;
    }
    public void releaseReferences() {}

    public int getDelay() {
        return Actor.game.getTicksPerDay()/4;
    }

    public Animation getSprite() {
        return this.sprites[this.animIndex];
    }

    public void tick() {
        // The counter is decremented before the test. For example, ticksLeft 1 becomes 0, so the
        // meat is removed and a PoorMeat appears with the same position and zoom.
        if(--this.ticksLeft <=0){
            this.remove();
            PoorMeat.spawnAt(getPosX(), getPosY(), getZoom());
        }
    }
    /**
     * Only a hunter can pick it up. It gets one MeatItem, and the carcass is removed once the
     * hunter has taken it.
     */
    public int interact(Actor otherActor, Item item) {
        // When addItem refuses the MeatItem, the carcass stays in the world.
        if(otherActor instanceof Hunter && ((Hunter)otherActor).addItem(new MeatItem())){
            remove();
        }
        return 0;
    }
    public void setTicksLeft(int ticks) {
        this.ticksLeft = ticks;
    }

    public float onAttacked(Actor caller, float damage) {
        baseScale -= damage;
        return 0;
    }

    @Override
    public int onHit(Actor caller, int itemId) {
        return 0;
    }

    public int getCount() {
        return liveCount;
    }
    public int getIconId() {
        return R.drawable.meat_head;
    }
    public int onEaten(Creature actor) {
        // Meat that is already dead is removed and reports -1.
        if(isDead())
        {
            remove();
            return -1;
        }
        int eaten = 0;
        // Bite sizes depend on the eater's species. Species not listed take no bite, and eaten
        // stays 0. For example, a wolf biting meat that has 20 health removes 20 and kills it.
        switch (actor.resourceId){
            case R.string.blowfly:
            case R.string.hedgehog:
                eaten = this.takeDamage(9);
            break;
            case R.string.wolf:
            case R.string.dog:
            case R.string.hunter:
            case R.string.woman:
               eaten = this.takeDamage(25);
            break;
            case R.string.chiken:
               eaten = this.takeDamage(11);
                break;
            case R.string.child:
               eaten = this.takeDamage(15);
               break;
        }
        // The eater's countItemType is told about the meat only when this bite finished it.
        if(this.isDead()){
            actor.countItemType(resourceId);
        }
        return eaten;
    }
    public void onDeath(){
        // Calls WorldObject's remove directly, so this class's count updates are not run here.
        super.remove();
    }
}
