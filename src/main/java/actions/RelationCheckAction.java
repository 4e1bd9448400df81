/*
 * Implements a condition tile that branches on whether the target is a WorldObject at full health.
 * The chosen branch node's action runs with the same owner and target, and its result is returned.
 * A missing branch gives null.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import app.entity.WorldObject;
import app.condition.ConditionNode;
import com.zaldelia.lifecode.R;

import java.util.Set;

public class RelationCheckAction extends Animal {
	
	public RelationCheckAction() {
		super(R.string.ifsozrel);
		randomizable = false;
		imageIdBase = R.drawable.ifsozrel;
	}


	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		ConditionNode node = (ConditionNode) tile;
		// A missing target, or one that is not a WorldObject, takes the false branch.
		boolean ripe = target instanceof WorldObject
				&& ((WorldObject) target).isFullHealth();
		// A full-health target runs the true branch.
		if (ripe) {
			if (node.trueNext != null) 
				return node.trueNext.typeInfo.execute(owner, node.trueNext, target);
			else return null;
		} else {
			// Any other case runs the false branch.
			if (node.falseNext != null) 
				return node.falseNext.typeInfo.execute(owner, node.falseNext, target);
			else return null;
		} 
	}
	
	/**
	 * This tile offers no value choices and returns null rather than an empty set.
	 */
	@Override
	public Set<Integer> valueChoices(Tile tile) {
		return null;
	}
}
