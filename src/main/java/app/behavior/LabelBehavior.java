package app.behavior;

import app.engine.Actor;
import com.zaldelia.lifecode.R;

/**
 * Names the zone a creature runs when it hears or is attacked by another (Creature.setFollower).
 */
public class LabelBehavior extends Behavior {
    public static String rootZoneName() {
        return Actor.game.getString2(R.string.onheard);
    }
}
