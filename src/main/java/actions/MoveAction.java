/*
 * Implements moving in a direction. The tile value holds one of four direction strings, and the
 * slot holds a distance picked from the game's move distances. When run, a zero direction does
 * nothing. Otherwise the owner gets a move action with no target, carrying the direction and a
 * float length.
 */
package actions;

import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.Set;

public class MoveAction extends Animal {
	public MoveAction() {
		super(R.string.move);
		randomizable = true;
		targetLabel = R.string.direction;
		valueLabel = R.string.distance;
		imageIdBase = R.drawable.move;
		name = game.getString(R.string.move_tip);
	}

	@Override
	public Set<Integer> valueChoices(Tile tile) {
		Set<Integer> result = new HashSet<Integer>();
		result.add(R.string.up);
		result.add(R.string.down);
		result.add(R.string.left);
		result.add(R.string.right);
		return result;
	}
	

	@Override
	public int[] slotChoices(Tile tile) {
		return game.getMoveDistances();
	}

	@Override
	public void onChoose(Tile tile, int step) {
		
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		int direction = tile.value ;
		if(direction == 0) return tile; 
		else {
			// With a positive direction, the length is the slot's string parsed as a float, and a
			// slot below 0.1 gives 0. For example, slot 0 yields "0", so the length is 0. A
			// negative direction uses a length of 1.
			float length = (direction > 0) ? Float
					.valueOf(tile.slot < 0.1 ? "0" : game
							.getString(tile.slot)) : 1;
			owner.setAction(id, null, direction, length);
			return tile;
		}
	}
	
	@Override
	public void randomize(Tile tile) {
		// This gives 0 to 3; 0 keeps the left default set just below.
		int value = (int) (Math.random() * 4);
		tile.value = R.string.left;
		switch (value) {
		case 1: tile.value = R.string.up; break;
		case 2: tile.value = R.string.down; break;
		case 3: tile.value = R.string.right; 
		}
	}
}
