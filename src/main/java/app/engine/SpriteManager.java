/*
 * Keeps one static list of every registered Sprite and runs drawing, texture loading, start and
 * hit-testing over it in registration order. Constructing a SpriteManager replaces the list, so it
 * must happen before any Sprite registers, and it drops sprites registered earlier.
 */
package app.engine;

import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpriteManager {

    /**
     * Copy-on-write iteration works on a snapshot, so sprites can register or unregister during
     * drawAll or startAll without errors; later-registered sprites are drawn on top.
     */
    public static CopyOnWriteArrayList<Sprite> sprites;

    public SpriteManager() {
        sprites = new CopyOnWriteArrayList<>();
    }

    /**
     * A sprite that is already registered is added a second time.
     */
    public static Sprite register(Sprite unit) {
        sprites.add(unit);
        return unit;
    }

    public static void drawAll() {
        for (Sprite sprite : sprites) {
            if (!sprite.paused) {
                sprite.draw();
            }
        }
    }

    // Walks from the topmost sprite down and returns the first root sprite under the pointer
    public static Sprite findCollision() {
        ListIterator<Sprite> liter = sprites.listIterator(sprites.size());
        while (liter.hasPrevious()) {
            Sprite sprite = liter.previous();
            if (sprite.hasParent()) continue;
            // Sprites below the hit are not re-tested and keep their old colliding flag until
            // clearCollisions resets it.
            if (sprite.updateCollision()) return sprite;
        }
        return null;
    }

    public static void loadTextures() {
        for (Sprite sprite : sprites) {
            // This only loads textures. Drawing happens in drawAll.
            sprite.loadTexture();
        }
    }

    /**
     * If a sprite was registered twice, only its first occurrence is removed.
     */
    public static void unregister(Sprite unit) {
        sprites.remove(unit);
    }

    public static void startAll() {
        for (Sprite sprite : sprites) {
            sprite.onStart();
        }
    }

    public void clearCollisions() {
        for (Sprite sprite : sprites) {
            if (sprite.colliding) sprite.clearCollision();
        }
    }
}
