package actions;

import app.condition.ConditionNode;
import app.creature.LearningCreature;
import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.Set;

/**
 * Condition tile that takes the true branch only when the creature is a LearningCreature that can use the
 * target for R.string.foruse.
 */
public class IfCanUse extends Animal {

    public IfCanUse() {
        super(R.string.ifcanuse);
        randomizable = true;
        targetLabel = R.string.unittype;
        imageIdBase = R.drawable.ifcanuse;
    }

    @Override
    public Set<Integer> valueChoices(Tile tile) {
        return game.getKnownIds();
    }

    @Override
    public void onChoose(Tile tile, int track) {
        // Nothing to do
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor touchingObject) {
        // Condition tiles are always ConditionNode; any other Tile type throws ClassCastException
        // here.
        ConditionNode conditionNodeTile = (ConditionNode) tile;
        // Trying to find target
        if (touchingObject == null) {
            // A value of zero or less means no unit type was chosen, so no search is made and the
            // check fails.
            if (tile.value > 0) {
                touchingObject = creature.findTarget(tile.value,
                        creature.viewRange);
            }
        }
        // A plain Creature never passes this check and always takes the false branch.
        if (touchingObject != null
                && creature instanceof LearningCreature
                && ((LearningCreature)creature).canUseFor(
                        touchingObject.resourceId,
                R.string.foruse)) {
            if (conditionNodeTile.trueNext != null) {
                tile = conditionNodeTile.trueNext;
            } else {
                // A missing branch ends evaluation with null.
                return null;
            }
        } else {
            if (conditionNodeTile.falseNext != null) {
                tile = conditionNodeTile.falseNext;
            } else {
                return null;
            }
        }
        // The chosen branch is evaluated at once with the same target.
        return tile.typeInfo.execute(creature, tile, touchingObject);
    }
}
