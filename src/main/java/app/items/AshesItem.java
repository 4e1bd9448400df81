/*
 * Ashes as an item with weight argument 1 and no use: apply changes nothing and returns 0. Its
 * sprite exists only after register has run.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class AshesItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public AshesItem() {
        super(R.string.ashes, 1);
        this.tempCount = 25;
        this.speed = 1.f;
    }

    /**
     * Maps the name id to the ashes drawable and to this class, adds the simple class name to the
     * type registry, and loads the texture into the slot getSprite reads.
     */
    public static void register() {
        game.drawableMap.put(R.string.ashes, R.drawable.ashes);
        typeRegistry.put(AshesItem.class.getSimpleName(), AshesItem.class);
        classRegistry.put(R.string.ashes, AshesItem.class);
        sprites[0] = new Animation(1, game.renderer.loadTexture(R.drawable.ashes));
    }
    @Override
    public Animation getSprite() {
        // Returns null if register has not run yet.
        return sprites[0];
    }

    @Override
    public int apply(Creature creature) {
        return 0;
    }
}
