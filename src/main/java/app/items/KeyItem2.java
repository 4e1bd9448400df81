/*
 * Key of kind 4 that opens only doors whose getKeyId returns 4, such as LockDoorItem2. Like the
 * other numbered keys, it uses the keyitem texture but loads it into its own sprite array.
 */
package app.items;

import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

public class KeyItem2 extends KeyItem {

    private static Animation[] sprites = new Animation[1];

    public KeyItem2() {
        super(R.string.keyitem2, 5);
        this.tempCount = 25;
        this.speed = 0.1f;
    }

    /**
     * Registers by name id and simple name, reusing the keyitem drawable, and fills this class's
     * sprite slot.
     */
    public static void register() {
        classRegistry.put(R.string.keyitem2, KeyItem2.class);

        game.drawableMap.put(R.string.keyitem2, R.drawable.keyitem);
        typeRegistry.put(KeyItem2.class.getSimpleName(), KeyItem2.class);

        sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.keyitem) );
        GameRenderer.spriteCache.put(R.string.keyitem, sprites);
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
     * The matched id, 4, equals getKind, so a key's kind and the door it opens stay paired; if one
     * is changed without the other, the pairing breaks.
     */
    @Override
    public boolean canOpen(LockDoorItem door) { return door.getKeyId() == 4; }
}
