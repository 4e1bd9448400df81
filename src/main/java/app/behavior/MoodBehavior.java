package app.behavior;

/**
 * Need bubbles (hungry, thirsty, tired, asleep) are shown by Creature.onStart each tick; nothing more to do here.
 */
public class MoodBehavior extends Behavior {
}
