/*
 * Branching tile that tests whether the creature carries a given item. valueChoices offers the
 * item ids in the inventory of the board's owner. execute looks for at least one item with the
 * tile's value, then runs the true or false branch of the ConditionNode in the same call and
 * returns its result, or null when that branch is missing.
 */
package actions;

import app.condition.ConditionNode;
import app.engine.Animal;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class IfHaveItem extends Animal {

    public IfHaveItem() {
        super(R.string.ifhaveitem);
        randomizable = true;
        canBeEmpty = false;
        name = game.getString(R.string.ifhaveitemtip);
        imageIdBase = R.drawable.ifhaveitem;
    }

    /**
     * Choices come from the board owner's inventory. A null inventory yields an
     * empty set.
     */
    @Override
    public Set<Integer> valueChoices(Tile tile) {
        Set<Integer> set = new HashSet<>();
        LinkedHashSet<Item> inv = tile.board.owner.inventory;
        if (inv != null) {
            for (Item item : inv) {
                // Several items sharing an id collapse into a single choice because the result is
                // a set.
                set.add(item.getItemId());
            }
        }
        return set;
    }

    @Override
    public void onChoose(Tile tile, int itemId) {
        // Nothing to do
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {

        ConditionNode node = (ConditionNode) tile;
        // findItem is asked for a count of 1, so any non-null result means the item is held; the
        // target passes through unchanged.
        if(creature.findItem(tile.value, 1) != null) {
            if (node.trueNext != null) {
                tile = node.trueNext;
            } else {
                return null;
            }
        } else {
            if (node.falseNext != null) {
                tile = node.falseNext;
            } else {
                return null;
            }
        }
        return tile.typeInfo.execute(creature, tile, target);
    }
}
