/*
 * Defines the base type for usable items. Subclasses implement apply on a creature, and create
 * builds an instance from an integer key by looking up classRegistry and calling that class's
 * no-argument constructor reflectively. The static game must be set before the labelled
 * constructor runs, because that constructor looks up the label string and records the unit count.
 */
package app.engine;

import java.util.HashMap;

import app.entity.Creature;

public abstract class Item implements Renderable, Cloneable {
    public static HashMap<String, Class<?>> typeRegistry = new HashMap<String, Class<?>>();
    public static HashMap<Integer, Class<?>> classRegistry = new HashMap<Integer, Class<?>>();

    /**
     * Returns null after printing the stack trace when reflection cannot instantiate the
     * registered class.
     */
    static public Item create(Integer type) {
        Class<?> cl = null;
        try {
            cl = classRegistry.get(type);
            return (Item) cl.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static GameEngine game;
    public transient int tempCount;
    public int amount = 1;
    protected transient float speed = 0.001f;
    protected transient boolean active = true;
    public transient int itemId, level;
    protected String name;
    public transient String label;

    public Item() {
        // toString gives the runtime subclass's simple name, so a subclass named Potion starts
        // with the name "Potion".
        name = toString();
    }

    public Item(int labelId, int level) {
        itemId = labelId;
        this.level = level;
        label = game.getString(labelId);
        name = toString();
        game.recordUnitCount(itemId, level);
    }

    public abstract int apply(Creature creature);

    public boolean canUse(Creature creature) {
        return true;
    }

    public float getSpeed() {
        return speed;
    }

    public int getItemId() {
        return itemId;
    }

    /**
     * This is a shallow copy from Object.clone: every field, including references, is copied as is
     * into the new instance.
     */
    public Item clone() throws CloneNotSupportedException {
        return (Item) super.clone();
    }

    public boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
