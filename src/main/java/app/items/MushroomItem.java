/*
 * A mushroom item with weight argument 1 that feeds only Hunter creatures. apply adds 155 food,
 * the same as meat, and spawns effect 10 at the hunter's position.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import app.entity.Hunter;
import com.zaldelia.lifecode.R;

public class MushroomItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public MushroomItem() {
        super(R.string.mushroomitem, 1);
        this.tempCount=45;
        this.speed = 0.1f;
    }

/**
 * Registers by name id and simple name, maps the grib_head drawable, and loads it into the sprite
 * slot getSprite reads.
 */
public static void register() {
    classRegistry.put(R.string.mushroomitem, MushroomItem.class);

    typeRegistry.put(MushroomItem.class.getSimpleName(), MushroomItem.class);
    game.drawableMap.put(R.string.mushroomitem, R.drawable.grib_head);
    sprites[0] = new Animation( 1, game.renderer.loadTexture(R.drawable.grib_head) );
}
    @Override
    public Animation getSprite() {
        return sprites[0] ;
    }

    @Override
    public int apply(Creature creature) {
        // Other creatures gain nothing; 0 is returned whichever branch runs.
        if (creature instanceof Hunter) {
            creature.addFood(155);
            game.addEffect(10, creature.getPosX(), creature.getPosY());
        }
        return 0;
    }
}
