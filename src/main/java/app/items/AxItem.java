/*
 * An axe item with weight argument 10 that starts with active set to false. apply has no effect
 * and returns 0.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class AxItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public AxItem() {
        super(R.string.axitem, 10);
        this.tempCount=45;
        this.active=false;
        this.speed = 2.f;
    }

/**
 * Adds the class under its name id and its simple name, maps the name id to the toporitem
 * drawable, then loads that texture into the one sprite slot getSprite returns.
 */
public static void register() {
    classRegistry.put(R.string.axitem, AxItem.class);

    typeRegistry.put(AxItem.class.getSimpleName(), AxItem.class);
    game.drawableMap.put(R.string.axitem, R.drawable.toporitem);
    sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.toporitem) );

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
