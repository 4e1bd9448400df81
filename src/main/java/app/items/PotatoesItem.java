/*
 * A potato item that feeds Hunter creatures and also provides planting data. apply gives a Hunter
 * 450 food, the most of the food items here. Its public static fields supply the ripening time and
 * the plant texture used by garden beds.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import app.entity.Hunter;
import com.zaldelia.lifecode.R;

public class PotatoesItem extends Item {

    private static Animation[] sprites = new Animation[1];
    /** Read by GardenBed.loadPlant: the ticks a planted bed takes to ripen, and the growing plant's texture. */
    public static int growtime = 300, plantdrawable = R.drawable.plantpotatoes;

    public PotatoesItem() {
        super(R.string.potatoes, 2);
        this.tempCount=25;
        this.speed = 0.2f;
    }

/**
 * Besides the usual registry entries and item sprite, this also loads the growing-plant texture.
 */
public static void register() {
    classRegistry.put(R.string.potatoes, PotatoesItem.class);

    typeRegistry.put(PotatoesItem.class.getSimpleName(), PotatoesItem.class);
    game.drawableMap.put(R.string.potatoes, R.drawable.potatoes);
    sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.potatoes) );
    // The returned handle is not kept; only the texture load itself happens here.
    game.renderer.loadTexture(R.drawable.plantpotatoes);
}
    @Override
    public Animation getSprite() {
        return sprites[0] ;
    }

    @Override
    public int apply(Creature creature) {
        // Only a Hunter gains food, and no effect is spawned; the result is 0 either way.
        if (creature instanceof Hunter) {
            creature.addFood(450);
        }
        return 0;
    }
}
