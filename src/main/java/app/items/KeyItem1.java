/*
 * Key of kind 1 that opens only doors whose getKeyId returns 1, such as LockDoorItem1. It keeps a
 * sprite array of its own, separate from the base key's, and that is the array getSprite reads.
 */
package app.items;

import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

public class KeyItem1 extends KeyItem {

    private static Animation[] sprites = new Animation[1];

    public KeyItem1() {
        super(R.string.keyitem1, 5);
        this.tempCount = 25;
        this.speed = 0.1f;
    }

    /**
     * Registers this class by name id and simple name and points its name id at the shared keyitem
     * drawable.
     */
    public static void register() {
        classRegistry.put(R.string.keyitem1, KeyItem1.class);

        game.drawableMap.put(R.string.keyitem1, R.drawable.keyitem);
        typeRegistry.put(KeyItem1.class.getSimpleName(), KeyItem1.class);

        sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.keyitem) );
        GameRenderer.spriteCache.put(R.string.keyitem, sprites);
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
     * The id matched here equals getKind, so a key's kind and the door it opens stay paired; if
     * one is changed without the other, the pairing breaks.
     */
    @Override
    public boolean
    canOpen(LockDoorItem door) { return door.getKeyId() == 1; }
}
