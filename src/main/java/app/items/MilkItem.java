/*
 * A milk item that feeds only Hunter creatures. It gives 255 food, more than meat's 155, and
 * unlike egg, meat and mushroom it spawns no effect.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import app.entity.Hunter;
import com.zaldelia.lifecode.R;

public class MilkItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public MilkItem() {
        super(R.string.milk, 2);
        this.tempCount = 25;
        this.speed = 1.f;
    }

/**
 * Registers by name id and simple name, then loads the milk texture into sprites[0].
 */
public static void register() {
    classRegistry.put(R.string.milk, MilkItem.class);

    typeRegistry.put(MilkItem.class.getSimpleName(), MilkItem.class);
    game.drawableMap.put(R.string.milk, R.drawable.milk);
    sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.milk) );
}
    @Override
    public Animation getSprite() { return sprites[0]; }

    @Override
    public int apply(Creature creature) {
        // Non-Hunter creatures are left unchanged; the result is 0 either way.
        if (creature instanceof Hunter) {
            creature.addFood(255);
        }
        return 0;
    }
}
