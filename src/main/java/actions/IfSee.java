/*
 * Branching tile that checks whether the creature can see an actor of the kind in the tile's value
 * within a distance chosen through the slot. The slot holds a string resource id whose text is
 * parsed as a float range. execute records the tile as the creature's task and searches with that
 * range. It passes any actor found to the true branch, or null to the false branch.
 */
package actions;

import app.condition.ConditionNode;
import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.Set;

public class IfSee extends Animal {
    public IfSee() {
        super(R.string.ifsee);
        randomizable = true;
        targetLabel = R.string.unittype;
        valueLabel = R.string.distance;
        imageIdBase = R.drawable.ifsee;
        name = game.getString(R.string.ifsee_tip);
    }

    @Override
    public Set<Integer> valueChoices(Tile tile) {
        return game.getKnownIds();
    }

    @Override
    public int[] slotChoices(Tile tile) {
        return game.defaultSlotChoices();
    }

    @Override
    public void onChoose(Tile tile, int type) {
        // Nothing to do with IfSee Tile
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {

        ConditionNode node = (ConditionNode) tile;
        creature.setTask(tile);
        // Use the default distance if none is chosen
        if (node.slot < 1000) {
            // The replacement is written back into the node, so later evaluations reuse it.
            node.slot = R.string.f0;
        }
        // Float.parseFloat throws NumberFormatException if the slot's string is not numeric.
        float range = Float.parseFloat(game.getString(
                node.slot));
        Actor seen = creature.findTarget(node.value, range);
        if (seen != null) {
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
        return tile.typeInfo.execute(creature, tile, seen);
    }
}
