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
                                              Actor touchingObject) {
        ConditionNode conditionNodeTile = (ConditionNode) tile;
        // Trying to find target
        if (touchingObject == null) {
            // The search runs only for a chosen type (value above zero) and only when no target
            // came in.
            if (tile.value > 0) {
                touchingObject = creature.findTarget(tile.value,
                        creature.viewRange);
            }
        }
        // Setting reach to attack range
        creature.reach = creature.getAttackRange();
        // Checking
        if (touchingObject != null && creature.isTouching(touchingObject)) {
            if (conditionNodeTile.trueNext != null) {
                tile = conditionNodeTile.trueNext;
            } else {
                return null;
            }
        } else {
            if (conditionNodeTile.falseNext != null) {
                tile = conditionNodeTile.falseNext;
            } else {
                return null;
            }
        }
        // The chosen branch is evaluated at once and receives the same target.
        return tile.typeInfo.execute(creature, tile, touchingObject);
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
        Object track = valueChoices.toArray()[index];
        tile.value =  (Integer) track;
    }
}
