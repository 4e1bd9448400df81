/*
 * Contract for objects advanced by an elapsed time passed in as deltaTime.
 */
package app.engine;

public interface Updatable {
    void update(float deltaTime);
}
