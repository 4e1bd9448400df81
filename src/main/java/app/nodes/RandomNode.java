package app.nodes;

import app.engine.Tile;

/**
 * The random tile: it may link every side but its parent's, and RandomBranch picks one of them.
 */
public class RandomNode extends Tile {

    public RandomNode(int typeId) {
        super(typeId);
        capacity = 3;
        this.typeId = 2;
    }
}
