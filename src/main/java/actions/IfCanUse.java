/*
 * Branching tile that resolves a target and then continues into the chosen branch within the same
 * call. valueChoices offers the game's known ids as the kind of actor to look for. execute picks
 * trueNext or falseNext of the ConditionNode and immediately executes that tile with the same
 * creature and the resolved target, returning whatever that tile returns. Chains of conditions
 * therefore run recursively inside one execute.
 */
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
                                              Actor target) {
        ConditionNode node = (ConditionNode) tile;
        // Trying to find target
        if (target == null) {
            // A value of zero or less skips the search, so the target stays null and the false
            // branch is taken.
            if (tile.value > 0) {
                target = creature.findTarget(tile.value,
                        creature.viewRange);
            }
        }
        if (target != null
                && creature instanceof LearningCreature
                && ((LearningCreature)creature).canUseFor(
                        target.resourceId,
                R.string.foruse)) {
            if (node.trueNext != null) {
                tile = node.trueNext;
            } else {
                // A missing branch ends evaluation with null; the other branch is not used as a
                // fallback.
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
