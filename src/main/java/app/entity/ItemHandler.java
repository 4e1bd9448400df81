package app.entity;

import app.engine.Item;

/**
 * The receiving side of item transfers. Hunter uses it to equip weapons on pickup.
 */
public interface ItemHandler {
    /**
     * Add item to the inventory of the actor
     * @param item item to add
     */
    boolean addItem(Item item);
}
