/*
 * A flower item with weight argument 3 whose apply does nothing and returns 0.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class FlowerItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public FlowerItem() {
        super(R.string.floweritem, 3);
        this.tempCount=45;
        this.speed = 0.1f;
    }

/**
 * Adds the type and class registry entries, maps the name id to the flower2 drawable, and loads
 * that texture into sprites[0]; getSprite returns null before this runs.
 */
public static void register() {
    typeRegistry.put(FlowerItem.class.getSimpleName(), FlowerItem.class);
    classRegistry.put(R.string.floweritem, FlowerItem.class);

    game.drawableMap.put(R.string.floweritem, R.drawable.flower2);
    sprites[0] = new Animation( 1, game.renderer.loadTexture(R.drawable.flower2) );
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
