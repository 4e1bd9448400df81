/*
 * A rifle item with weight argument 10 that starts with active set to false and has speed 4. apply
 * does nothing and returns 0.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class RifleItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public RifleItem() {
        super(R.string.rifle, 10);
        this.tempCount=25;
        this.active=false;
        this.speed = 4.f;
    }

/**
 * Registers by name id and simple name, maps the rifle drawable, and loads the texture that
 * getSprite returns.
 */
public static void register() {
    classRegistry.put(R.string.rifle, RifleItem.class);

    typeRegistry.put(RifleItem.class.getSimpleName(), RifleItem.class);
    game.drawableMap.put(R.string.rifle, R.drawable.rifle);
    sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.rifle) );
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
