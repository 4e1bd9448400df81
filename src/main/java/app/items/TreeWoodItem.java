package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

/**
 * A tree wood item with weight argument 1 and speed 1 whose apply has no effect. Its texture is
 * the same treewood_head used for bark.
 */
public class TreeWoodItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public TreeWoodItem() {
        super(R.string.treewood, 1);
        this.tempCount=25;
        this.speed = 1.f;
    }

/**
 * Registers by name id and simple name and loads treewood_head into this class's sprites[0], which
 * is separate from the bark item's array.
 */
public static void register() {
    classRegistry.put(R.string.treewood, TreeWoodItem.class);

    game.drawableMap.put(R.string.treewood, R.drawable.treewood_head);
    typeRegistry.put(TreeWoodItem.class.getSimpleName(), TreeWoodItem.class);
    sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.treewood_head) );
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
