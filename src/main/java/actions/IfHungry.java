/*
 * Branching tile with no value. execute follows trueNext when the creature reports hunger and
 * falseNext otherwise, running that tile immediately and returning its result. If the chosen
 * branch is missing, it returns null.
 */
package actions;

import app.condition.ConditionNode;
import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class IfHungry extends Animal {

    public IfHungry() {
        super(R.string.ifhungry);
        imageIdBase = R.drawable.ifhungry;
    }

    @Override
    public void onChoose(Tile tile, int track) {
        // Nothing to choose
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {

        ConditionNode node = (ConditionNode) tile;

        // Only isHungry picks the branch; the incoming target is handed on unchanged.
        if(creature.isHungry()) {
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
