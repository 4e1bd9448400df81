/*
 * A feather item with weight argument 1 and a low speed of 0.01. Using it has no effect on any
 * creature.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class FeatherItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public FeatherItem() {
        super(R.string.feather, 1);
        this.tempCount=25;
        this.speed = 0.01f;
    }

/**
 * Maps the name id and the simple class name to this class and the name id to the feather
 * drawable, then loads the texture that getSprite hands out.
 */
public static void register() {
    classRegistry.put(R.string.feather, FeatherItem.class);

    typeRegistry.put(FeatherItem.class.getSimpleName(), FeatherItem.class);
    game.drawableMap.put(R.string.feather, R.drawable.feather);
    sprites[0] = new Animation( 1, game.renderer.loadTexture(R.drawable.feather) );
}
    @Override
    public Animation getSprite() {
        return sprites[0] ;
    }

    @Override
    public int apply(Creature creature) {

        return 0;
    }
}
