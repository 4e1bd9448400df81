/*
 * Implements searching as aimless movement: the owner wanders, and the tile is returned unchanged.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class FindAction extends Animal {
	public FindAction() {
		super(R.string.find);
		imageIdBase = R.drawable.find;
		name = game.getString(R.string.find_tip);
	}

	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		// Target and tile value are ignored here.
		owner.wander();
		return tile;
	}
}
