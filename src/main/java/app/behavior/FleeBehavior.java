package app.behavior;

public class FleeBehavior extends Behavior {
}
