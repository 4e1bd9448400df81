package app.behavior;

/**
 * An idle creature plans from its zones (Creature.setIdle and onThink); nothing more to do here.
 */
public class IdleBehavior extends Behavior {
}
