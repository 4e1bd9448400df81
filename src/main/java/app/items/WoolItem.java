/*
 * A wool item with weight argument 1 and tempCount 100. apply changes nothing for any creature,
 * whether or not it is a Hunter, and returns 0.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import app.entity.Hunter;
import com.zaldelia.lifecode.R;

public class WoolItem extends Item{
    private static Animation[] sprites = new Animation[1];

    public WoolItem() {
        super(R.string.woolitem, 1);
        this.tempCount=100;
        this.speed = 0.1f;
    }

    /**
     * Adds the class registry entries, maps the woolitem_head drawable, and loads it into the slot
     * getSprite reads; before this runs, getSprite returns null.
     */
    public static void register() {
        classRegistry.put(R.string.woolitem, WoolItem.class);

        game.drawableMap.put(R.string.woolitem, R.drawable.woolitem_head);
        typeRegistry.put(WoolItem.class.getSimpleName(), WoolItem.class);
        sprites[0] = new Animation( 1, game.renderer.loadTexture(R.drawable.woolitem_head) );
    }
    @Override
    public Animation getSprite() {
        return sprites[0] ;
    }

    @Override
    public int apply(Creature creature) {
        if (creature instanceof Hunter) {
        }
        return 0;
    }


}
