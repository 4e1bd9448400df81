/*
 * Branching tile that tests whether the creature is touching an actor of the kind held in the
 * tile's value. execute keeps the incoming target only if its resourceId matches that value,
 * otherwise it searches within view range. It sets the creature's reach to its minimum before the
 * touch check, then runs the true or false branch with the resolved target.
 */
package actions;

import app.condition.ConditionNode;
import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.Set;

public class IfInTouch extends Animal {
    public IfInTouch() {
        super(R.string.ifintouch);
        randomizable = true;
        targetLabel = R.string.unittype;
        imageIdBase = R.drawable.ifintouch;
        name = game.getString(R.string.ifintouch_tip);
    }

    @Override
    public Set<Integer> valueChoices(Tile tile) {
        // We are asking type of the creature to check, that's all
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
        if (target == null
                || target.resourceId != tile.value) {
            // A non-positive value skips the search, so a mismatched incoming target is kept and
            // tested as it is.
            if (tile.value > 0) {
                target = creature.findTarget(tile.value,
                        creature.viewRange);
            }
        }
        // Setting reach to min
        creature.reach = creature.getMinReach();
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
        return tile.typeInfo.execute(creature, tile, target);
    }
}
