/*
 * Implements a condition tile that picks a branch by whether the owner is thirsty. The chosen
 * branch node's own action runs with the same owner and target, and its result is returned. A
 * missing branch gives null.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import app.condition.ConditionNode;
import com.zaldelia.lifecode.R;

public class DehydratedCheckAction extends Animal {
	
	public DehydratedCheckAction() {
		super(R.string.ifdehydrated);
		imageIdBase = R.drawable.ifdrink;
	}

	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		// The tile must be a ConditionNode, otherwise the cast throws ClassCastException.
		ConditionNode node = (ConditionNode) tile;
		boolean dehydrated = owner.isThirsty();
		if(dehydrated) {
			// When thirsty, the result comes from the true branch.
			if (node.trueNext != null) 
				return node.trueNext.typeInfo.execute(owner, node.trueNext, target);
			else return null;
		} else {
			// When not thirsty, the result comes from the false branch.
			if (node.falseNext != null) 
				return node.falseNext.typeInfo.execute(owner, node.falseNext, target);
			else return null;
		}
	}
}
