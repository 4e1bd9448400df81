package app.behavior;

public class HuntBehavior extends Behavior {
}
