/*
 * Action tile that records a sleep action for the creature, with the incoming target and zero
 * value and slot, then returns itself.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class Sleep extends Animal {

    public Sleep() {
        super(R.string.sleep);
        imageIdBase = R.drawable.sleep;
        name = game.getString(R.string.sleep_tip);
    }

    @Override
    public void onChoose(Tile tile, int trackIndex) {
        // We don't need track when choosing Sleep
    }

    @Override
    public Tile execute(final Creature creature,
                            final Tile tile,
                            Actor target) {
        // A null creature is tolerated: no action is set and the tile is still returned.
        if (creature != null) {
            creature.setAction(id, target, 0, 0);
        }
        return tile;
    }
}
