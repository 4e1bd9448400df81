/*
 * A locked-door item whose key id is tested by key items in canOpen; the base door reports key id
 * 0 and kind 0. setOwner attaches the door to an Actor through a weak reference, and render then
 * draws the door sprite at that actor's position and depth, tinted by getKind. Subclasses override
 * the key id and kind but draw through this render, so they use this class's sprite.
 */
package app.items;

import app.engine.Item;
import app.engine.Actor;
import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

import java.lang.ref.WeakReference;

public class LockDoorItem extends Item implements KeyHolder {

    /**
     * Private to this class, so render always reads this array, even when a subclass is rendering.
     */
    private static Animation[] sprites = new Animation[1];

    // Sprite whose position and depth are used in render().
    protected transient WeakReference<Actor> owner;

    public LockDoorItem() {
        super(R.string.lockdooritem, 5);
        this.tempCount = 25;
        this.speed = 2.f;
    }

    public static void register() {
        classRegistry.put(R.string.lockdooritem, LockDoorItem.class);

        game.drawableMap.put(R.string.lockdooritem, R.drawable.lockdooritem);
        typeRegistry.put(LockDoorItem.class.getSimpleName(), LockDoorItem.class);

        sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.lockdooritem) );
        GameRenderer.spriteCache.put(R.string.lockdooritem, sprites);
    }

    /**
     * Used by subclasses to give their own name id and weight while keeping tempCount 25 and speed
     * 2.
     */
    public LockDoorItem(int name, int weight) {
        super(name, weight);
        this.tempCount = 25;
        this.speed = 2.f;
    }

    @Override
    public int getKind() { return 0; }
    @Override
    public Animation getSprite() {
        return sprites[0] ;
    }

    @Override
    public int apply(Creature user) {
        return 0;
    }

    public void render() {
        // Reads the weak reference once into a local, so the null check and the draw both use the
        // same actor. Nothing is drawn when no owner was set, when the owner was set to null, or
        // after the actor has been collected.
        Actor owner = this.owner != null ? this.owner.get() : null;
        if (owner != null) {
            // getKind is overridden, so LockDoorItem1 draws in colour type 1 from the same
            // texture.
            GameRenderer.setColorForType(this.getKind(), GameRenderer.unitColorLocation);
            // Needs LockDoorItem.register to have run first, because it fills the sprites[0] read
            // here.
            GameRenderer.drawQuad(sprites[0].drawableId,
                                  GameRenderer.ambientMvpLocation,
                                  owner.posX, owner.posY, 1f, 1f, 6, owner.depth);
            // Resets the tint to type 0 so the colour does not carry over to later draws that use
            // the same uniform.
            GameRenderer.setColorForType(0, GameRenderer.unitColorLocation);
        }
    }
    /**
     * Key id checked by KeyItem.canOpen; base doors and base keys both use 0.
     */
    public int getKeyId() { return 0; }

    /**
     * Replaces any earlier owner. Because the reference is weak, the door does not keep the actor
     * alive.
     */
    public void setOwner(Actor newOwner) {
        this.owner = new WeakReference<>(newOwner);
    }
}
