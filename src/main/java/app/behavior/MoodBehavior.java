package app.behavior;

public class MoodBehavior extends Behavior {
}
