package app.behavior;

public class WanderBehavior extends Behavior {
}
