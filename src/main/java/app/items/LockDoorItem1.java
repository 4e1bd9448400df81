/*
 * Door with key id 1 and kind 1, opened by keys whose canOpen accepts 1, such as KeyItem1. Drawing
 * goes through the inherited render, which tints by this kind but uses LockDoorItem's sprite.
 */
package app.items;

import app.entity.Animation;
import app.entity.Creature;
import app.engine.Actor;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;

public class LockDoorItem1 extends LockDoorItem {

    private static Animation[] sprites = new Animation[1];

    public LockDoorItem1() {
        super(R.string.lockdooritem1, 5);
        this.tempCount = 25;
        this.speed = 2.f;
    }

    /**
     * Registers by name id and simple name, reusing the lockdooritem drawable.
     */
    public static void register() {
        classRegistry.put(R.string.lockdooritem1, LockDoorItem1.class);

        game.drawableMap.put(R.string.lockdooritem1, R.drawable.lockdooritem);
        typeRegistry.put(LockDoorItem1.class.getSimpleName(), LockDoorItem1.class);

        // Fills only this subclass's array, which getSprite returns; the inherited render does not
        // read it.
        sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.lockdooritem) );
        GameRenderer.spriteCache.put(R.string.lockdooritem, sprites);
    }

    @Override
    public int getKind() { return 1; }

    @Override
    public Animation getSprite() { return sprites[0]; }

    @Override
    public int apply(Creature creature) {
        return 0;
    }

    /**
     * Must stay equal to the value matched by KeyItem1.canOpen, or that key will no longer open
     * this door.
     */
    @Override
    public int getKeyId() { return 1; }

    /**
     * Same as the inherited method: it wraps the actor in a new weak reference and drops the old
     * one.
     */
    @Override
    public void setOwner(Actor newOwner) {
        this.owner = new WeakReference<>(newOwner);
    }
}
