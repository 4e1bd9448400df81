/*
 * Action tile that starts a conversation with a nearby actor, with the tile's value choosing the
 * topic from a fixed list of string resources. Without a target, execute makes the tile the
 * creature's task and searches within minimum reach. With a target, it requires touching. On
 * success it records the talk action with the tile's value and slot.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.Set;

public class Talk extends Animal {

    public Talk() {
        super(R.string.talk);
        randomizable = true;
        canBeEmpty = true;
        stepEnabled = true;
        targetLabel = R.string.type;
        valueLabel = R.string.timewait;
        imageIdBase = R.drawable.talkcommand;
    }

    @Override
    public Set<Integer> valueChoices(Tile board) {
        Set<Integer> set = new HashSet<>();
        set.add(R.string.anything);
        set.add(R.string.waitingfortalk);
        set.add(R.string.prey);
        set.add(R.string.food);
        set.add(R.string.warning);
        set.add(R.string.poison);
        set.add(R.string.cure);
        set.add(R.string.gooditem);
        set.add(R.string.placeonmap);
        set.add(R.string.news);
        return set;
    }

    @Override
    public void onChoose(Tile tile, int trackIndex) {
        // Nothing to do with Talk
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {
        if (target == null) {
            creature.setTask(tile);
            // With the waitingfortalk topic no search is made, so a call without a target always
            // returns the tile without setting an action.
            if(tile.value != R.string.waitingfortalk) {
                target = creature.findTarget(R.string.fortalk,
                        creature.getMinReach());
            }
            if(target == null) {
                return tile;
            }
        } else {
            // A supplied target is checked at minimum reach; if it is out of touch, the tile
            // returns without acting.
            creature.reach = creature.getMinReach();
            if (!creature.isTouching(target)) {
                return tile;
            }
        }
        creature.setAction(id, target, tile.value, tile.slot);
        return tile;
    }
}
