/*
 * Implements eating. The tile's value is picked from the owner's known food types. When run, it
 * uses the given target or finds one of that kind within minimum reach. It then sets the eat
 * action, but a given target must be touched first.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.Set;

public class EatAction extends Animal {
	public EatAction() {
		super(R.string.eat);
		randomizable = true;
		targetLabel = R.string.food;
		imageIdBase = R.drawable.needeat;
		name = game.getString(R.string.eat_tip);
	}

	@Override
	public Set<Integer> valueChoices(Tile tile) {
		return tile.board.owner.getKnownFoodTypes();
	}

	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		if (target == null) {
			// A value of 0 or less searches for any food instead of one food type.
			int what = tile.value > 0? tile.value : R.string.food;
			target = owner.findTarget( what, owner.getMinReach());
			if (target == null) {
				return tile;
			}
		} else {
			// Reach is reset to the minimum before the touch test, so an earlier wider reach does
			// not count.
			owner.reach = owner.getMinReach();
			if (!owner.isTouching(target)) {
				return tile;
			}
		}
		
		owner.setAction(id, target, 0, 0);
		return tile;
	}
}
