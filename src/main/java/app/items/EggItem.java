/*
 * An egg item that only feeds Hunter creatures. When a Hunter uses it, apply adds 85 food and
 * spawns effect 10 at the hunter's position, and any other creature is left unchanged.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import app.entity.Hunter;
import com.zaldelia.lifecode.R;

public class EggItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public EggItem() {
        super(R.string.eggitem, 1);
        this.tempCount=45;
        this.speed = 0.2f;
    }

/**
 * Registers by name id and by simple class name and maps the egg_head drawable; getSprite returns
 * null until this fills sprites[0].
 */
public static void register() {
    classRegistry.put(R.string.eggitem, EggItem.class);

    typeRegistry.put(EggItem.class.getSimpleName(), EggItem.class);
    game.drawableMap.put(R.string.eggitem, R.drawable.egg_head);
    sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.egg_head) );
}
    @Override
    public Animation getSprite() {
        return sprites[0] ;
    }

    @Override
    public int apply(Creature creature) {
        // Non-Hunter creatures skip both steps; the return value is 0 either way.
        if (creature instanceof Hunter) {
            creature.addFood(85);
            game.addEffect(10, creature.getPosX(), creature.getPosY());
        }
        return 0;
    }
}
