package app.behavior;

/**
 * Hunting is the program's (ifsee / ifinattackradius, approach, attack), which levels grade; nothing on its own.
 */
public class HuntBehavior extends Behavior {
}
