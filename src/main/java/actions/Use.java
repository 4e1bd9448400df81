/*
 * Action tile that has the creature use the item id in the tile's value on a target it is
 * touching. valueChoices lists the owner's item ids plus R.string.none. execute records the action
 * only when a target is given and touching, and otherwise just returns itself.
 */
package actions;

import app.engine.Animal;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.Set;

public class Use extends Animal {

    public Use() {
        super(R.string.use);
        randomizable = true;
        canBeEmpty = false;
        name = game.getString(R.string.usetip);
        imageIdBase = R.drawable.use;
    }

    @Override
    public Set<Integer> valueChoices(Tile tile) {
        // Returns null, not an empty set, when the board owner has no inventory.
        if (tile.board.owner.inventory == null) {
            return null;
        } else {
            Set<Integer> set = new HashSet<>();
            for (Item item : tile.board.owner.inventory) {
                set.add(item.getItemId());
            }
            // R.string.none is always added, so a non-null result is never empty.
            set.add(R.string.none);
            return set;
        }
    }

    @Override
    public void onChoose(Tile tile, int itemId) {
        // Nothing to do
    }

    @Override
    public Tile execute(final Creature creature,
                                              Tile tile,
                                              Actor target) {
        if (target != null && creature.isTouching(target)) {
            creature.setAction(id, target, tile.value, tile.slot);
        }
        return tile;
    }
}
