package app.behavior;

import java.util.Map;
import java.util.WeakHashMap;

import app.engine.Actor;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

/**
 * The night's rest ends in the morning: each game day a creature runs its onmorning zone once.
 */
public class RestBehavior extends Behavior {
    private final Map<Creature, Long> mornings = new WeakHashMap<>();

    @Override
    public void act(Creature creature) {
        Long day = Actor.game.getTickCount() / Actor.game.getTicksPerDay();
        if (!day.equals(mornings.get(creature)) && runZone(creature, R.string.onmorning)) {
            mornings.put(creature, day);
        }
    }
}
