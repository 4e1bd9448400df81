/*
 * Action tile that moves the creature away from its current target. With no target nothing
 * happens, and in either case the tile returns itself.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class RunAway extends Animal {

    public RunAway() {
        super(R.string.runaway);
        imageIdBase = R.drawable.runaway;
        name = game.getString(R.string.runaway_tip);
    }

    @Override
    public void onChoose(Tile tile, int type) {
        // Nothing to do
    }

    @Override
    public Tile execute(Creature creature,
                                              Tile tile,
                                              Actor target) {
        if (target != null) {
            creature.moveAwayFrom(target);
        }
        return tile;
    }
}
