package app.behavior;

/**
 * Fleeing is the program's: the runaway tile, or the onheard zone an attack starts (Creature.setFollower,
 * HearingBehavior). Fleeing on its own would cut every creature's program short in every level.
 */
public class FleeBehavior extends Behavior {
}
