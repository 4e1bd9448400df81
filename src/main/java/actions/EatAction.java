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
	public Set<Integer> valueChoices(Tile state) {
		// Choices come from the food types the board owner knows.
		return state.board.owner.getKnownFoodTypes();
	}

	@Override
	public void onChoose(Tile state, int pressed) {
	}

	@Override
	public Tile execute(Creature owner, Tile parent, Actor target) {
		if (target == null) {
			// A positive value selects the food kind, and 0 or less falls back to food.
			int what = parent.value > 0? parent.value : R.string.food;
			target = owner.findTarget( what, owner.getMinReach());
			if (target == null) {
				return parent;
			}
		} else {
			// Reach is reset to the minimum before the touch test.
			owner.reach = owner.getMinReach();
			boolean reached = owner.isTouching(target);
			if (!reached) {
				return parent;
			}
		}
		
		owner.setAction(id, target, 0, 0);
		return parent;
	}
}
