package app.engine;

import app.entity.Animation;

/**
 * Implemented by objects that are drawn from the Animation they return.
 */
public interface Renderable {
    // Return a sprite for rendering
    Animation getSprite();
}
