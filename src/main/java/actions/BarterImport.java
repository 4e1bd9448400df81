/*
 * Action tile that makes the creature barter for the item whose id is in the tile's value,
 * offering every registered item id as a choice. execute needs a partner that is touching the
 * creature. Without a target, it sets the tile as the task and searches for a barter partner
 * within minimum reach. With a target, it checks touch at minimum reach. Only then does it record
 * the action with the tile's value and slot.
 */
package actions;

import app.engine.Animal;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.Set;

public class BarterImport extends Animal {

    public BarterImport() {
        super(R.string.barter_import);
        randomizable = true;
        canBeEmpty = false;
        targetLabel = R.string.item;
        imageIdBase = R.drawable.barter_import;
    }

    @Override
    public Set<Integer> valueChoices(Tile board) {
        // Set of all possible items
        return Item.classRegistry.keySet();
    }

    @Override
    public void onChoose(Tile tile, int trackIndex) {
        // Nothing to do with Barter
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {
        if (target == null) {
            creature.setTask(tile);
            target = creature.findTarget(R.string.forbarter,
                                                 creature.getMinReach());
            // Any failure returns the same tile without setting an action.
            if(target == null) {
                return tile;
            }
        } else {
            creature.reach = creature.getMinReach();
            if (!creature.isTouching(target)) {
                return tile;
            }
        }
        creature.setAction(id, target, tile.value, tile.slot);
        return tile;
    }
}
