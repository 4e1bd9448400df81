/*
 * Contract for objects counted down by tick from getDelay.
 */
package app.entity;

public interface Timed {
    int getDelay();
    void tick();
}
