/*
 * Implements exploring for Explorer owners. The tile's value chooses among three knowledge levels,
 * and randomize always picks the first of them. When run, a missing target is looked up by the
 * tile value when that value is positive. Reach is reset to the minimum, and the owner explores
 * toward the target only if it touches it.
 */
package actions;

import app.creature.Explorer;
import app.engine.Animal;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.Set;

public class ExploreAction extends Animal {
	public ExploreAction() {
		super(R.string.explore);
		randomizable = true;
		targetLabel = R.string.target;
		name = game.getString(R.string.exploretip);
		imageIdBase = R.drawable.explore;
	}

	@Override
	public Set<Integer> valueChoices(Tile tile) {
		Set<Integer> result = new HashSet<Integer>();
		result.add(R.string.noknown);
		result.add(R.string.lowknown);
		result.add(R.string.allknown);
		return result;
	}
	

	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		// Only Explorer owners act. Every other owner just returns the tile.
		if (owner instanceof Explorer) {
			// A given target is kept; a value of 0 or less never triggers a search.
			if ((target == null) && (tile.value > 0)) {
				target = owner.findTarget(tile.value, owner.getMinReach());
			} 

			owner.reach = owner.getMinReach();
			if (owner.isTouching(target)) {
				((Explorer) owner).exploreTo(target);
			}
		}
		return tile;
	}
	
	@Override
	public void randomize(Tile tile) {
		// Randomizing always picks the same level rather than a random one.
		tile.value = R.string.noknown;
		
	}

}
