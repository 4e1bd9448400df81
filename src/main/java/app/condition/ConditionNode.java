package app.condition;

import app.engine.Tile;

/**
 * A condition tile with two exits: trueNext runs when the test holds, falseNext when it fails.
 * mode keeps the then-link's direction (ordinal + 1, 0 for none) so branches survive save/load.
 */
public class ConditionNode extends Tile {
    public Tile trueNext, falseNext;
    public int threshold, mode;

    public ConditionNode(int typeId) {
        super(typeId);
        capacity = 2;
        this.typeId = 1;
    }

    public void link(Tile child, Direction direction, boolean isTrue) {
        attach(child, direction);
        if (isTrue) trueNext = child;
        else falseNext = child;
    }

    private Tile[] links() {
        return new Tile[]{upNeighbor, downNeighbor, leftNeighbor, rightNeighbor};
    }

    /**
     * The first child snapped on becomes the then-branch, the next one the else-branch.
     */
    @Override
    protected boolean tryConnect(Tile tile) {
        if (!super.tryConnect(tile)) return false;
        if (tile.parent == this) {
            if (trueNext == null) trueNext = tile;
            else falseNext = tile;
        }
        return true;
    }

    /**
     * A dragged condition that snaps a free tile on as its child (inside that tile's tryConnect)
     * takes it as a branch the same way.
     */
    @Override
    public void shift(float x, float y, Tile ignoreChild, boolean fixed) {
        super.shift(x, y, ignoreChild, fixed);
        for (Tile t : links()) {
            if (t == null || t.parent != this || t == trueNext || t == falseNext) continue;
            if (trueNext == null) trueNext = t;
            else falseNext = t;
        }
    }

    @Override
    public void unlinkChild(Tile child) {
        super.unlinkChild(child);
        if (child == trueNext) trueNext = null;
        if (child == falseNext) falseNext = null;
    }

    /**
     * Rebinds the branches to this board's tiles: by id after a copy (the branches still point at
     * the source tiles), by mode after loading (no branches yet).
     */
    @Override
    public void linkChildren() {
        super.linkChildren();
        Tile[] links = links();
        Tile then = null, other = null;
        int saved = mode;
        mode = 0;
        for (int i = 0; i < 4; i++) {
            Tile t = links[i];
            if (t == null || t == parent) continue;
            if (trueNext != null ? t.getId() == trueNext.getId()
                    : falseNext != null ? t.getId() != falseNext.getId() : i == saved - 1) {
                then = t;
                mode = i + 1;
            } else other = t;
        }
        trueNext = then;
        falseNext = other;
    }

    @Override
    public String serialize() {
        int[] ids = {upLinkId, downLinkId, leftLinkId, rightLinkId};
        Tile[] links = links();
        mode = 0;
        for (int i = 0; i < 4 && trueNext != null; i++) {
            if (links[i] == trueNext || links[i] == null && ids[i] == trueNext.getId()) mode = i + 1;
        }
        return super.serialize() + ';' + threshold + ';' + mode;
    }
}
