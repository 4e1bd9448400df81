/*
 * Action tile that records an item use for the creature, with the tile's value as the item id and
 * the slot and target passed along unchanged. valueChoices collects the distinct item ids in the
 * board owner's inventory and returns an empty set when there is no inventory. The tile always
 * returns itself.
 */
package actions;

import app.engine.Animal;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class UseItem extends Animal {

    public UseItem() {
        super(R.string.useitem);
        randomizable = true;
        canBeEmpty = false;
        name = game.getString(R.string.useitemtip);
        imageIdBase = R.drawable.useitem;
    }

    @Override
    public Set<Integer> valueChoices(Tile tile) {
        Set<Integer> set = new HashSet<>();
        LinkedHashSet<Item> inv = tile.board.owner.inventory;
        if (inv != null) {
            for (Item item : inv) {
                set.add(item.getItemId());
            }
        }
        return set;
    }

    @Override
    public int[] slotChoices(Tile tile) {
        // No slot options are supplied for this tile.
        return null;
    }

    @Override
    public void onChoose(Tile tile, int track) {
        // Nothing to do
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {
            // The action is set on every evaluation, even when target is null.
            creature.setAction(
                    id, target, tile.value, tile.slot
            );

        return tile;
    }
}
