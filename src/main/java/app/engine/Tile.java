/*
 * Defines a puzzle piece that links to at most one tile on each of its four sides, with parent
 * marking the tile it hangs from. Two pieces snap together in tryConnect when about one cell
 * (0.64) apart, and shift moves a piece together with, recursively, every piece linked to it.
 * Links exist both as references and as neighbor id fields. saveLinkIds and disconnect turn
 * references into ids, and linkChildren rebuilds references from those ids through board.
 * serialize writes the ids with type, value, slot and position as one record separated by
 * semicolons.
 */
package app.engine;

import com.zaldelia.lifecode.R;

public class Tile implements Cloneable {
    public enum Direction {jUP, jDOWN, jLEFT, jRIGHT}

    public static GameEngine game;
    public Animal typeInfo;
    /**
     * A value of -1 means no value has been chosen yet; needsSlot tests for it.
     */
    public int value = -1;
    /**
     * A slot of -1 means no slot has been set yet; needsSlot tests for it.
     */
    public int slot = -1;
    public boolean isExit;
    public transient Tile parent, leftNeighbor, rightNeighbor, upNeighbor, downNeighbor;
    /**
     * capacity limits links other than the one to parent, as counted by countNeighbors and checked
     * in hasCapacity and tryConnect.
     */
    public transient int capacity = 1, lastIndex = -1;
    /**
     * These are neighbor ids kept for restoring links; 0 means none, since linkChildren follows
     * only positive ids.
     */
    public int leftLinkId, upLinkId, downLinkId, rightLinkId;
    /**
     * Positions are in board units where one cell is 0.64.
     */
    public float posX, posY;
    public String name;
    public Herd kind = null;
    public transient Integer icon;
    public transient Herd board;
    static boolean linking;
    protected int typeId;
    protected int id;
    private boolean visited;
    /**
     * This flag stops a tile from moving twice in one recursive shift; it stays set until
     * resetMoving clears it.
     */
    private transient boolean moving;
    protected String label;

    public Tile() {
        label = toString();
        capacity = 1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public Tile(int typeId) {
        typeInfo = Animal.byId(typeId);
        capacity = 1;
        label = toString();
    }

    /**
     * The slot is also handed to the type's setStep.
     */
    public void setSlot(int slot) {
        this.slot = slot;
        typeInfo.setStep(this, slot);
    }

    public void detach() {
        typeInfo.randomize(this);
    }

    /**
     * Performs a flood fill over all four links; the flag stops the fill from looping back.
     * Nothing here clears the flag, so call clearVisited on each tile before a new pass.
     */
    public void markVisited() {
        if (visited) return;
        visited = true;

        if (leftNeighbor != null) leftNeighbor.markVisited();
        if (rightNeighbor != null) rightNeighbor.markVisited();
        if (upNeighbor != null) upNeighbor.markVisited();
        if (downNeighbor != null) downNeighbor.markVisited();
    }

    /**
     * A tile with a parent cuts both directions of that link and then moves itself, with its
     * remaining links, 0.704 away along each axis where the two differ by more than 0.1. A tile
     * without a parent instead releases each neighbor and drops its own link to it.
     */
    public void releaseLinks() {
        if (parent != null) {
            parent.unlinkChild(this);
            unlinkChild(parent);

            // For example, a parent at x 1.0 and this tile at 0.36 give a direction of 0.64, so
            // this tile moves left by 0.704.
            if (Math.abs(parent.posX - posX) > 0.1f) {
                var direction = parent.posX - posX;
                // The flag is cleared first so that one left from an earlier move does not make
                // shift return at once.
                moving = false;
                if (direction > 0.1f) {
                    shift(-0.704f, 0, parent, true);
                } else {
                    shift(0.704f, 0, this, true);
                }
            }
            if (Math.abs(parent.posY - posY) > 0.1f) {
                var direction = parent.posY - posY;
                moving = false;
                if (direction > 0.1f) {
                    shift(0, -0.704f, parent, true);
                } else {
                    shift(0, 0.704f, this, true);
                }
            }
            parent = null;
        } else {
            if (upNeighbor != null) {
                upNeighbor.releaseLinks();
                unlinkChild(upNeighbor);
            }
            if (leftNeighbor != null) {
                leftNeighbor.releaseLinks();
                unlinkChild(leftNeighbor);
            }
            if (downNeighbor != null) {
                downNeighbor.releaseLinks();
                unlinkChild(downNeighbor);
            }
            if (rightNeighbor != null) {
                rightNeighbor.releaseLinks();
                unlinkChild(rightNeighbor);
            }
        }
    }

    /**
     * Only the side holding child is cleared, and its link id is set to 0 so a later linkChildren
     * will not restore it.
     */
    public void unlinkChild(Tile child) {
        if (leftNeighbor == child) {
            leftNeighbor = null;
            leftLinkId = 0;
        }
        if (rightNeighbor == child) {
            rightNeighbor = null;
            rightLinkId = 0;
        }
        if (upNeighbor == child) {
            upNeighbor = null;
            upLinkId = 0;
        }
        if (downNeighbor == child) {
            downNeighbor = null;
            downLinkId = 0;
        }
    }

    /**
     * Rebuilds references from stored ids through board.findByOrder, so board must be set. Each
     * found tile gets this as its parent and a back-link, then recurses. Sides already linked and
     * ids of 0 are skipped, and the back-link, set before the recursion, keeps the child from
     * reaching back to this tile.
     */
    public void linkChildren() {
        Tile child;
        if (downNeighbor == null && downLinkId > 0) {
            child = board.findByOrder(downLinkId);
            downNeighbor = child;
            if (downNeighbor != null) {
                downNeighbor.parent = this;
                downNeighbor.upNeighbor = this;
                downNeighbor.linkChildren();
            }
        }
        if (upNeighbor == null && upLinkId > 0) {
            child = board.findByOrder(upLinkId);
            upNeighbor = child;
            if (upNeighbor != null) {
                upNeighbor.parent = this;
                upNeighbor.downNeighbor = this;
                upNeighbor.linkChildren();
            }
        }
        if (leftNeighbor == null && leftLinkId > 0) {
            child = board.findByOrder(leftLinkId);
            leftNeighbor = child;
            if (leftNeighbor != null) {
                leftNeighbor.parent = this;
                leftNeighbor.rightNeighbor = this;
                leftNeighbor.linkChildren();
            }
        }
        if (rightNeighbor == null && rightLinkId > 0) {
            child = board.findByOrder(rightLinkId);
            rightNeighbor = child;
            if (rightNeighbor != null) {
                rightNeighbor.parent = this;
                rightNeighbor.leftNeighbor = this;
                rightNeighbor.linkChildren();
            }
        }
    }

    @Override
    public Tile clone() throws CloneNotSupportedException {
        return (Tile) super.clone();
    }

    /**
     * Clears every field that points at link, parent included, and leaves the link ids unchanged.
     */
    protected void removeReference(Tile link) {
        if (parent == link) {
            parent = null;
        }
        if (leftNeighbor == link) {
            leftNeighbor = null;
        }
        if (rightNeighbor == link) {
            rightNeighbor = null;
        }
        if (upNeighbor == link) {
            upNeighbor = null;
        }
        if (downNeighbor == link) {
            downNeighbor = null;
        }
    }

    /**
     * Runs a depth-first search outward from the parent: it checks the direct neighbors in the
     * order left, right, up, down, then searches each one's subtree in the same order. A neighbor
     * that is also the parent is skipped, this tile itself is never tested, and the result is null
     * when nothing matches.
     */
    public Tile findByType(int typeId) {
        Tile result = null;
        var left = parent != leftNeighbor ? leftNeighbor : null;
        var right = parent != rightNeighbor ? rightNeighbor : null;
        var up = parent != upNeighbor ? upNeighbor : null;
        var down = parent != downNeighbor ? downNeighbor : null;

        if (left != null && left.typeInfo.id == typeId) {
            return left;
        }
        if (right != null && right.typeInfo.id == typeId) {
            return right;
        }
        if (up != null && up.typeInfo.id == typeId) {
            return up;
        }
        if (down != null && down.typeInfo.id == typeId) {
            return down;
        }

        if (left != null) result = left.findByType(typeId);
        if (result == null && right != null) result = right.findByType(typeId);
        if (result == null && up != null) result = up.findByType(typeId);
        if (result == null && down != null) result = down.findByType(typeId);

        return result;
    }

    /**
     * Counts links other than the one to parent. For example, a tile with its parent above and one
     * tile to its right counts 1.
     */
    public int countNeighbors() {
        var i = 0;
        var left = parent != leftNeighbor ? leftNeighbor : null;
        var right = parent != rightNeighbor ? rightNeighbor : null;
        var up = parent != upNeighbor ? upNeighbor : null;
        var down = parent != downNeighbor ? downNeighbor : null;
        if (left != null) i++;
        if (right != null) i++;
        if (up != null) i++;
        if (down != null) i++;
        return i;
    }

    /**
     * The side toward the parent counts as taken. The result is null when all four sides are
     * taken.
     */
    public Direction freeDirection() {
        if (leftNeighbor == null) return Direction.jLEFT;
        if (rightNeighbor == null) return Direction.jRIGHT;
        if (upNeighbor == null) return Direction.jUP;
        if (downNeighbor == null) return Direction.jDOWN;
        return null;
    }

    public Tile getParent() {
        return parent;
    }

    public boolean isVisited() {
        return visited;
    }

    public int getId() {
        return id;
    }

    public boolean hasCapacity() {
        return countNeighbors() < capacity;
    }

    public boolean isLinked() {
        return parent != null || downNeighbor != null || upNeighbor != null || leftNeighbor != null || rightNeighbor != null;
    }

    /**
     * Converts the position to screen units, with x first shifted by -0.1, and tests for less than
     * 4 horizontally and less than 7 vertically from the game's focus point.
     */
    public boolean isNearGoal() {
        var x = game.toScreenX(posX - 0.1f);
        var y = game.toScreenY(posY);
        var diffX = Math.abs(game.focusX - x);
        var diffY = Math.abs(game.focusY - y);
        return diffX < 4 && diffY < 7;
    }

    /**
     * Walks up parent links and counts only the root's isExit. A chain longer than 20 steps gives
     * false, which also ends any cycle of parents.
     */
    public boolean isExitReachable(int depth) {
        if (depth > 20) return false;

        var parentLink = parent;
        if (parentLink != null) {
            return parentLink.isExitReachable(depth + 1);
        } else if (isExit) return true;
        else return false;
    }

    /**
     * Makes this tile the parent of tile, links both directions on the chosen side, and places
     * tile exactly one cell away. The chosen side must be free, because an existing reference
     * there is overwritten.
     */
    public void attach(Tile tile, Direction direction) {
        tile.parent = this;
        switch (direction) {
            case jUP:
                tile.downNeighbor = this;
                upNeighbor = tile;
                tile.posY = posY + 0.64f;
                tile.posX = posX;
                return;
            case jDOWN:
                tile.upNeighbor = this;
                downNeighbor = tile;
                tile.posY = posY - 0.64f;
                tile.posX = posX;
                return;
            case jLEFT:
                leftNeighbor = tile;
                tile.rightNeighbor = this;
                tile.posX = posX - 0.64f;
                tile.posY = posY;
                return;
            case jRIGHT:
                rightNeighbor = tile;
                tile.leftNeighbor = this;
                tile.posX = posX + 0.64f;
                tile.posY = posY;
                return;
        }
    }

    /**
     * Snaps when the centers are between 0.44 and 0.84 apart. If tile's chain reaches an exit,
     * this tile must be a root and becomes tile's child; otherwise tile must be a root and becomes
     * this tile's child. In each case the capacity checked is that of the tile gaining the child.
     */
    protected boolean tryConnect(Tile tile) {
        var distance = Math.sqrt(Math.pow(posX - tile.posX, 2) + Math.pow(posY - tile.posY, 2));
        // only tiles about one cell apart can snap together
        if (Math.abs(distance - 0.64f) < 0.2f) {
            var isExit = tile.isExitReachable(0);

            if ((isExit && tile.countNeighbors() < tile.capacity && parent == null)
                    || (!isExit && countNeighbors() < capacity && tile.parent == null)) {
                // The larger axis gap picks the side. For example, tile at dx -0.6, dy -0.1 from
                // this tile goes left and is placed exactly 0.64 to the left at the same height.
                if (Math.abs(posX - tile.posX) > Math.abs(posY - tile.posY)) {
                    if (posX > tile.posX) {
                        // Returns false before changing anything when either facing side is
                        // already taken.
                        if (leftNeighbor != null || tile.rightNeighbor != null) {
                            return false;
                        }
                        tile.posX = posX - 0.64f;
                        tile.posY = posY;
                        leftNeighbor = tile;
                        tile.rightNeighbor = this;
                    } else {
                        if (rightNeighbor != null || tile.leftNeighbor != null) {
                            return false;
                        }
                        tile.posX = posX + 0.64f;
                        tile.posY = posY;
                        rightNeighbor = tile;
                        tile.leftNeighbor = this;
                    }
                } else {
                    if (posY > tile.posY) {
                        if (downNeighbor != null || tile.upNeighbor != null) {
                            return false;
                        }
                        tile.posX = posX;
                        tile.posY = posY - 0.64f;
                        downNeighbor = tile;
                        tile.upNeighbor = this;
                    } else {
                        if (upNeighbor != null || tile.downNeighbor != null) {
                            return false;
                        }
                        tile.posX = posX;
                        tile.posY = posY + 0.64f;
                        upNeighbor = tile;
                        tile.downNeighbor = this;
                    }
                }
                if (isExit) parent = tile;
                else tile.parent = this;

                game.playSound(game.puzzleClipSoundId);
                return true;
            }
        }
        return false;
    }

    public void nudge(float x, float y, Tile ignoreChild) {
        shift(x, y, ignoreChild, false);
    }

    /**
     * Moves this tile by (x, y), then moves each linked tile except ignoreChild by the same
     * amount. Each tile passes itself as ignoreChild so the move does not bounce back, and the
     * moving flag limits each tile to one move until resetMoving.
     */
    public void shift(float x, float y, Tile ignoreChild, boolean fixed) {
        if (moving) return;
        var px = posX;
        var py = posY;
        posX += x;
        posY += y;
        moving = true;
        // Only a root moved with fixed false tries to snap. After a snap, x and y are replaced by
        // the total offset including the snap, so linked tiles follow the snapped position and the
        // new partner stays put.
        if (!fixed && parent == null) {

            // a free tile snaps to the first board tile that accepts it
            for (var tile : board.getItems()) {
                // The tile itself and its current neighbors are never snap candidates.
                if (tile != this && tile != leftNeighbor && tile != rightNeighbor &&
                        tile != upNeighbor && tile != downNeighbor && tile.tryConnect(this)) {
                    x = posX - px;
                    y = posY - py;
                    ignoreChild = tile;

                    game.connectEffect.activate();
                    break;
                }
            }
        }

        if (leftNeighbor != null && ignoreChild != leftNeighbor)
            leftNeighbor.shift(x, y, this, true);
        if (rightNeighbor != null && ignoreChild != rightNeighbor)
            rightNeighbor.shift(x, y, this, true);
        if (upNeighbor != null && ignoreChild != upNeighbor)
            upNeighbor.shift(x, y, this, true);
        if (downNeighbor != null && ignoreChild != downNeighbor)
            downNeighbor.shift(x, y, this, true);
    }

    /**
     * && binds before ||, so this is true when a randomizable type has no value or a step-enabled
     * type has no slot.
     */
    public boolean needsSlot() {
        return typeInfo.randomizable && value == -1 || typeInfo.stepEnabled && slot == -1;
    }

    public void clearVisited() {
        visited = false;
    }

    /**
     * Removes only the neighbors' references to this tile; this tile's own fields still point at
     * them.
     */
    public void detachAll() {
        if (leftNeighbor != null) {
            leftNeighbor.removeReference(this);
        }
        if (rightNeighbor != null) {
            rightNeighbor.removeReference(this);
        }
        if (upNeighbor != null) {
            upNeighbor.removeReference(this);
        }
        if (downNeighbor != null) {
            downNeighbor.removeReference(this);
        }
    }

    /**
     * Splits the group from here outward. Each side not facing parent saves the neighbor's id into
     * its link id, disconnects that neighbor with this tile as its parent, and drops the
     * reference. The side facing parent is cleared without saving an id, so only outward links are
     * kept for linkChildren. The parameter shadows the parent field.
     */
    protected void disconnect(Tile parent) {
        if (leftNeighbor != parent) {
            if (leftNeighbor != null) {
                leftLinkId = leftNeighbor.getId();
                leftNeighbor.disconnect(this);
                leftNeighbor = null;
            }
        } else {
            leftNeighbor = null;
        }
        if (rightNeighbor != parent) {
            if (rightNeighbor != null) {
                rightLinkId = rightNeighbor.getId();
                rightNeighbor.disconnect(this);
                rightNeighbor = null;
            }
        } else {
            rightNeighbor = null;
        }
        if (upNeighbor != parent) {
            if (upNeighbor != null) {
                upLinkId = upNeighbor.getId();
                upNeighbor.disconnect(this);
                upNeighbor = null;
            }
        } else {
            upNeighbor = null;
        }
        if (downNeighbor != parent) {
            if (downNeighbor != null) {
                downLinkId = downNeighbor.getId();
                downNeighbor.disconnect(this);
                downNeighbor = null;
            }
        } else {
            downNeighbor = null;
        }
    }

    /**
     * Works on this tile only, without recursing: it stores each neighbor's id and drops the
     * reference, while parent stays set.
     */
    public void saveLinkIds() {
        if (downNeighbor != null) {
            downLinkId = downNeighbor.id;
            downNeighbor = null;
        }
        if (upNeighbor != null) {
            upLinkId = upNeighbor.id;
            upNeighbor = null;
        }
        if (leftNeighbor != null) {
            leftLinkId = leftNeighbor.id;
            leftNeighbor = null;
        }
        if (rightNeighbor != null) {
            rightLinkId = rightNeighbor.id;
            rightNeighbor = null;
        }
    }

    public void resetMoving() {
        moving = false;
    }


    public String serialize() {
        // A tile with no herd writes "()" in the board position.
        var board = kind != null ? kind.name : "()";

        // The record is '#' then typeId, isExit, id, type name, type id, value, slot, then the up,
        // right, down and left link ids, the herd name, and then x and y through formatCoord, all
        // separated by ';'.
        return "#" + typeId + ';' + isExit + ';' + id + ';' +
                typeInfo.typeName + ';' + typeInfo.id + ';' +
                value + ';' + slot + ';' +
                upLinkId + ';' + rightLinkId + ';' + downLinkId + ';' + leftLinkId + ';' +
                board + ';' +
                GameEngine.formatCoord(posX) + ';' + GameEngine.formatCoord(posY);
    }

    /**
     * Ignored unless typeInfo.valueChoices lists the value. The grass value uses a fixed drawable; any
     * other value's icon comes from iconByValue.
     */
    public void assignValue(int value) {
        var values = typeInfo.valueChoices(this);
        if (values != null && values.contains(value)) {
            this.value = value;
            icon = value == R.string.grass ? Integer.valueOf(R.drawable.grass_head) : game.drawableMap.get(value);
            // onChoose runs after value and icon are updated, so it sees the new state.
            typeInfo.onChoose(this, value);
        }
    }
}
