/*
 * Base key for locked doors: a key's getKind value and the door key id that its canOpen accepts
 * are the same number, and this base key uses 0 for both. The numbered subclasses pass their own
 * name id and weight through the two-argument constructor and override both values.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.GameRenderer;
import com.zaldelia.lifecode.R;

public class KeyItem extends Item implements KeyHolder {

    private static Animation[] sprites = new Animation[1];

    public KeyItem() {
        super(R.string.keyitem, 5);
        this.tempCount = 25;
        this.speed = 0.1f;
    }

    public static void register() {
        classRegistry.put(R.string.keyitem, KeyItem.class);
        typeRegistry.put(KeyItem.class.getSimpleName(), KeyItem.class);
        game.drawableMap.put(R.string.keyitem, R.drawable.keyitem);
        sprites[0] = new Animation( 1, game.renderer.loadTexture(R.drawable.keyitem) );
        // Also puts the sprite array in the renderer's sprite cache under the key's name id.
        GameRenderer.spriteCache.put(R.string.keyitem, sprites);
    }

    /**
     * Lets subclasses give their own name id and weight while keeping the same tempCount and
     * speed.
     */
    public KeyItem(int name, int weight) {
        super(name, weight);
        this.tempCount = 25;
        this.speed = 0.1f;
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

    /**
     * Example: a plain LockDoorItem reports key id 0, so this returns true; a LockDoorItem1
     * reports 1, so it returns false.
     */
    public boolean canOpen(LockDoorItem door) { return door.getKeyId() == 0; }
}
