/*
 * Implements the attack action: when a target is given, the owner's current action is set to this
 * action's id against it, and the tile is returned.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

public class AttackAction extends Animal {
	public AttackAction() {
		super(R.string.attack);
		imageIdBase = R.drawable.attack;
		name = game.getString(R.string.attack_tip);
	}

	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		if (target != null) {
			// The two zero arguments mean no item value and no amount are attached to the attack.
			owner.setAction(id, target, 0, 0);
		}
		return tile;
	}
}
