/*
 * A meat item with weight argument 2 that feeds only Hunter creatures. apply adds 155 food and
 * spawns effect 10 at the hunter's position.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import app.entity.Hunter;
import com.zaldelia.lifecode.R;

public class MeatItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public MeatItem() {
        super(R.string.meatitem, 2);
        this.tempCount=65;
        this.speed = 1.f;
    }

/**
 * Registers by name id and simple name, maps the meat_head drawable, and loads the texture that
 * getSprite returns.
 */
public static void register() {
    classRegistry.put(R.string.meatitem, MeatItem.class);

    typeRegistry.put(MeatItem.class.getSimpleName(), MeatItem.class);
    game.drawableMap.put(R.string.meatitem, R.drawable.meat_head);
    sprites[0] = new Animation( 1, game.renderer.loadTexture(R.drawable.meat_head) );
}
    @Override
    public Animation getSprite() {
        return sprites[0] ;
    }

    @Override
    public int apply(Creature creature) {
        // Other creatures get neither food nor effect, and 0 is returned in every case.
        if (creature instanceof Hunter) {
            creature.addFood(155);
            game.addEffect(10, creature.getPosX(), creature.getPosY());
        }
        return 0;
    }
}
