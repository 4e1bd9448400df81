package app.behavior;

import app.entity.Creature;
import com.zaldelia.lifecode.R;

/**
 * A hungry creature runs its onhungry zone.
 */
public class ForageBehavior extends Behavior {
    @Override
    public void act(Creature creature) {
        if (creature.isHungry()) runZone(creature, R.string.onhungry);
    }
}
