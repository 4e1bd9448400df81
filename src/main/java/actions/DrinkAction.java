/*
 * Implements drinking: the owner drinks from a given target it is touching, or from a found target
 * within its minimum reach.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class DrinkAction extends Animal {
	public DrinkAction() {
		super(R.string.drink);
		randomizable = false;
		imageIdBase = R.drawable.drink;
	}

	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		if (target == null) {
			
			// A positive tile value names the kind to search for; zero or less falls back to any
			// drinkable kind.
			int what = tile.value > 0? tile.value : R.string.drinkable;
			target = owner.findTarget(what , owner.getMinReach());
			if (target == null) {
				return tile;
			}
		} else {
			// A given target must already be touched, or no action is set.
			if (!owner.isTouching(target)) {
				return tile;
			}
		}

		owner.setAction(id, target, 0, 0);
		return tile;
	}
}
