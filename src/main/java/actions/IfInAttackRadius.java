package actions;

import app.condition.ConditionNode;
import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.Set;

public class IfInAttackRadius extends Animal {
    public IfInAttackRadius() {
        super(R.string.ifinattackradius);
        randomizable = true;
        targetLabel = R.string.unittype;
        imageIdBase = R.drawable.inattackradius;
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
            // The search runs only for a chosen type (value above zero) and only when no target
            // came in.
            if (tile.value > 0) {
                target = creature.findTarget(tile.value,
                        creature.viewRange);
            }
        }
        // Setting reach to attack range
        creature.reach = creature.getAttackRange();
        // Checking
        if (target != null && creature.isTouching(target)) {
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
        // The chosen branch is evaluated at once and receives the same target.
        return tile.typeInfo.execute(creature, tile, target);
    }

    /**
     * Picks the target value from an element of valueChoices(tile) instead of the inherited choice.
     */
    @Override
    public void randomize(Tile tile) {
        Set<Integer> valueChoices = this.valueChoices(tile);
        // With no kinds to choose from, the value is left as it is.
        if (valueChoices.isEmpty()) return;
        int index = (int) (valueChoices.size() * Math.random());
        tile.value = (Integer) valueChoices.toArray()[index];
    }
}
