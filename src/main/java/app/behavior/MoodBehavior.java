package app.behavior;

/**
 * Need bubbles (hungry, thirsty, tired, asleep) are shown by Creature.onTick each tick; nothing more to do here.
 */
public class MoodBehavior extends Behavior {
}
