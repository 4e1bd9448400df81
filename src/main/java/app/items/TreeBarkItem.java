package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

/**
 * A tree bark item with weight argument 1 and speed 0.01 that has no use. It shares the
 * treewood_head texture with the wood item.
 */
public class TreeBarkItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public TreeBarkItem() {
        super(R.string.treebark, 1);
        this.tempCount=25;
        this.speed = 0.01f;
    }

/**
 * Maps the bark name id to the treewood_head drawable and loads that texture into this class's own
 * sprite slot.
 */
public static void register() {
    classRegistry.put(R.string.treebark, TreeBarkItem.class);

    typeRegistry.put(TreeBarkItem.class.getSimpleName(), TreeBarkItem.class);
    game.drawableMap.put(R.string.treebark, R.drawable.treewood_head);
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
