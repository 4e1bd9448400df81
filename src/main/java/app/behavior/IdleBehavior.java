package app.behavior;

public class IdleBehavior extends Behavior {
}
