/*
 * Implements an action whose execute makes the owner flee from a given target; with no target it
 * does nothing, and it always returns the same tile.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class ApproachAction extends Animal {
	public ApproachAction() {
		super(R.string.approach);
		imageIdBase = R.drawable.approach;
		name = game.getString(R.string.approach_tip);
	}

	/**
	 * Choosing this action on a tile needs no extra setup.
	 */
	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		if (target != null) {
			owner.fleeFrom(target);
		}
		return tile;
	}
}
