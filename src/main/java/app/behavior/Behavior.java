package app.behavior;

import app.engine.Actor;
import app.engine.Herd;
import app.entity.Creature;

/**
 * A rule every creature runs on each think, before it plans. Creatures act through their
 * programs, so a behaviour only starts the creature's event zone (a zone the player named after
 * the event) and does nothing on its own by default.
 */
public abstract class Behavior {

    public void act(Creature creature) {
    }

    /**
     * Starts the zone named nameId once the creature is idle and runs no other zone.
     */
    protected static boolean runZone(Creature creature, int nameId) {
        if (creature.getLabelId() != 0 || creature.getTargetZone() != null) return false;
        Herd zone = creature.findZone(Actor.game.getString(nameId));
        if (zone == null) return false;
        creature.setTargetZone(zone);
        return true;
    }
}
