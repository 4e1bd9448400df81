package actions;

import app.engine.Animal;
import app.engine.Herd;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

public class PuzzleFuncAction extends Animal {
	
	public PuzzleFuncAction() {
		super(R.string.puzzlefunc);
		randomizable = true;
		name = game.getString(R.string.puzzlefunc_tip);
		imageIdBase = R.drawable.func;
	}


	/**
	 * Offers exactly two choices: player and internet.
	 */
	@Override
	public Set<Integer> valueChoices(Tile tile) {
		Set<Integer> result = new HashSet<Integer>();
		result.add(R.string.player);
		result.add(R.string.internet);
		return result;
	}
	

	/**
	 * The owner's zones the tile can call, by index in getZones(); its own zone is left out.
	 */
	@Override
	public int[] slotChoices(Tile tile) {
		List<Herd> zones = tile.board.owner.getZones();
		return IntStream.range(0, zones.size()).filter(i -> zones.get(i) != tile.board).toArray();
	}

	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public void setStep(Tile tile, int step) {
		tile.kind = tile.board.owner.getZones().get(step);
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		// Delegates to the kind's active tile. Returns null when the kind has none, and the tile
		// when there is no kind.
		Herd kind = tile.kind;
		if (kind != null) {
			Tile active = kind.getActive();
			if(active == null) return null;
			else return active.typeInfo.execute(owner, active, target);
		} else return tile;
	}
	
	@Override
	public void randomize(Tile tile) {
		
	}

}
