/*
 * A shovel that digs garden beds. canUse first rejects spots near an existing gryadka target and
 * shows the cloudno bubble over the creature; apply then makes a Hunter pay 100 energy and adds a
 * new GardenBed, built with 300, to the world at the hunter's position.
 */
package app.items;

import app.engine.Item;
import app.entity.Animation;
import app.entity.Creature;
import app.entity.GardenBed;
import app.entity.Hunter;
import com.zaldelia.lifecode.R;

public class ShovelItem extends Item {

    private static Animation[] sprites = new Animation[1];

    public ShovelItem() {
        super(R.string.shovel, 10);
        this.tempCount=155;
        this.active=false;
        this.speed = 4.f;
    }

/**
 * Registers by name id and simple name and loads the shovel texture.
 */
public static void register() {
    classRegistry.put(R.string.shovel, ShovelItem.class);

    typeRegistry.put(ShovelItem.class.getSimpleName(), ShovelItem.class);
    game.drawableMap.put(R.string.shovel, R.drawable.shovel);
    sprites[0] = new Animation( 1,  game.renderer.loadTexture(R.drawable.shovel) );
}
    @Override
    public boolean canUse(final Creature target) {
        // The search distance is 0.40 of the creature's minimum reach; for example, a minimum
        // reach of 5 gives 2.0.
        boolean can = target.findTarget(R.string.gryadka, target.getMinReach() * 0.40f) == null;  // Confusingly true if NULL.
        if (!can)
            target.showBubble(R.drawable.cloudno, 0, target.getBonusRange(), false);
        return can;
    }

    @Override
    public Animation getSprite() {
        return sprites[0] ;
    }

    @Override
    public int apply(Creature creature) {
        // Only a Hunter digs; other creatures lose no energy and get no bed, and 0 is returned
        // either way.
        if (creature instanceof Hunter) {
            creature.energy -= 100f;
            game.world.add(new GardenBed(300, creature.getPosX(), creature.getPosY()));
        }
        return 0;
    }
}
