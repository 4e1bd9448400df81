/*
 * Branching tile with no value. execute asks the creature whether it is tired, follows the
 * ConditionNode's trueNext or falseNext, and runs that tile at once with the unchanged target,
 * returning its result. If the chosen branch is absent, null is returned.
 */
package actions;

import app.condition.ConditionNode;
import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class IfFatigue extends Animal {

    public IfFatigue() {
        super(R.string.iffatigue);
        imageIdBase = R.drawable.iffatigue;
    }

    @Override
    public void onChoose(Tile tile, int track) {
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {

        ConditionNode node = (ConditionNode) tile;

        if(creature.isTired()) {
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
