/*
 * Door with key id 4 and kind 4, opened by keys whose canOpen accepts 4, such as KeyItem2. The
 * inherited render tints it by kind 4 and draws LockDoorItem's sprite at the owner's position.
 */
package app.items;

import app.entity.Animation;
import app.entity.Creature;
import app.engine.Actor;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;

public class LockDoorItem2 extends LockDoorItem {

    private static Animation[] sprites = new Animation[1];

    public LockDoorItem2() {
        super(R.string.lockdooritem2, 5);
        this.tempCount = 25;
        this.speed = 2.f;
    }

    /**
     * Registers by name id and simple name, reusing the lockdooritem drawable.
     */
    public static void register() {
        classRegistry.put(R.string.lockdooritem2, LockDoorItem2.class);

        game.drawableMap.put(R.string.lockdooritem2, R.drawable.lockdooritem);
        typeRegistry.put(LockDoorItem2.class.getSimpleName(), LockDoorItem2.class);

        // Fills only this subclass's array, which getSprite returns; render reads the base class's
        // array instead.
        sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.lockdooritem) );
        GameRenderer.spriteCache.put(R.string.lockdooritem, sprites);
    }

    @Override
    public int getKind() { return 4; }

    @Override
    public Animation getSprite() { return sprites[0]; }

    @Override
    public int apply(Creature creature) {
        return 0;
    }

    /**
     * Must stay equal to the value matched by KeyItem2.canOpen, or that key will no longer open
     * this door.
     */
    @Override
    public int getKeyId() { return 4; }

    /**
     * Same as the inherited method: it wraps the actor in a new weak reference and drops the old
     * one.
     */
    @Override
    public void setOwner(Actor newOwner) {
        this.owner = new WeakReference<>(newOwner);
    }
}
