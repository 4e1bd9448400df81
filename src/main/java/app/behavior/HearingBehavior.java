package app.behavior;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import app.engine.Actor;
import app.engine.Herd;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

/**
 * A creature that hears a signal (a new follower) runs its onheard zone at once, as an attacked
 * one does in Creature.setFollower.
 */
public class HearingBehavior extends Behavior {
    private final Map<Creature, WeakReference<Actor>> heard = new WeakHashMap<>();

    public static String heardZoneName() {
        return Actor.game.getString(R.string.onheard);
    }

    @Override
    public void act(Creature creature) {
        WeakReference<Actor> sound = creature.follower;
        if (sound != null && heard.put(creature, sound) != sound) {
            Herd zone = creature.findZone(heardZoneName());
            if (zone != null && creature.getTargetZone() != zone) creature.setTargetZone(zone);
        }
    }
}
