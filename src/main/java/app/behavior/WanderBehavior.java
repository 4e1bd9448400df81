package app.behavior;

/**
 * Wandering is the program's find tile (Creature.wander); nothing on its own.
 */
public class WanderBehavior extends Behavior {
}
