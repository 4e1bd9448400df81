package app.creature;

import app.engine.Actor;

/**
 * A creature that learns about what it explores (ExploreAction calls it once the target is in touch).
 */
public interface Explorer {
    void exploreTo(Actor target);
}
