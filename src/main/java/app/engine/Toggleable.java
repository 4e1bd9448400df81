/*
 * Contract for objects that can be switched on or off, queried, and reset.
 */
package app.engine;

public interface Toggleable {
    void setEnabled(boolean enabled);

    boolean isEnabled();

    void reset();
}
