package app.nodes;

import app.engine.Tile;

/**
 * The random tile: it may link every side but its parent's, and RandomBranch picks one of them.
 */
public class TimedCommand extends Tile {

    public TimedCommand(int typeId) {
        super(typeId);
        capacity = 3;
        this.typeId = 2;
    }
}
