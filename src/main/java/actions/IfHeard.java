/*
 * Branching tile that checks whether the last actor the creature heard has the kind stored in the
 * tile's value. execute records the tile as the task, reads the heard actor from
 * creature.follower, and clears that field. It then runs the true or false branch, passing the
 * heard actor instead of the incoming target.
 */
package actions;

import app.condition.ConditionNode;
import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.Set;

public class IfHeard extends Animal {

    public IfHeard() {
        super(R.string.ifheard);
        randomizable = true;
        imageIdBase = R.drawable.ifheard;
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
        creature.setTask(tile);

        // Trying to find target
        Actor heard = null;
        // Because follower is cleared right after reading, a later check sees no sound until a new
        // one is stored.
        if(creature.follower != null) {
            heard = creature.follower.get();
        }
        // The heard sound is always reset
        creature.follower = null;

        // Checking
        if (heard != null && heard.resourceId == tile.value) {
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
        return tile.typeInfo.execute(creature, tile, heard);
    }
}
