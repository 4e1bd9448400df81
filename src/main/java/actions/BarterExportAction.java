package actions;

import android.util.Log;

import app.engine.Animal;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.Set;

public class BarterExportAction extends Animal {
	
	public BarterExportAction() {
		super(R.string.barter_export);
		randomizable = true;
		stepEnabled = true;
		targetLabel = R.string.item;
		valueLabel = R.string.count;
		imageIdBase = R.drawable.barter_export;
	}

	@Override
	public Set<Integer> valueChoices(Tile tile) {
		Set<Integer> result = new HashSet<Integer>();
		// A creature that never held anything has no inventory yet.
		if (tile.board.owner.inventory != null)
		for (Item item : tile.board.owner.inventory) {
			result.add(item.getItemId());
		}
		return result;
	}
	

	@Override
	public int[] slotChoices(Tile tile) {
		// The array length equals the owned amount. Only the first min(amount, counts.length)
		// entries are filled. For example, amount 5 with 3 counts gives {c0, c1, c2, 0, 0}. An
		// item the owner no longer holds gives no counts.
		Item owned = tile.board.owner.findItem(tile.value, 1);
		int amount = owned == null ? 0 : owned.amount;
		int[] result = new int[amount];
		int[] source = game.getCounts();
		for (int i = 0; (i < amount)&& (i <source.length); i++) {
			result[i] = source[i]; 
		}
		return result;
	}

	@Override
	public void onChoose(Tile tile, int step) {
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		// Without the item nothing happens and the tile is returned.
		Item item = owner.findItem(tile.value, 1);
		if(item != null) {
		
			if (target == null) {
				// The task is recorded before the search, so it stays set even when no partner is
				// found.
				owner.setTask(tile);
				target = owner.findTarget(R.string.forbarter, owner.getMinReach());
				if (target == null) {
					return tile;
				} else {
				  Log.v("BARTER", owner.label + ": команда " 
						  + game.getString(id)
						  + " c " + target.label + " отдать " 
						  + game.getString(tile.value) + " в наличии " + item.amount);
				}	
					
			} else {
				owner.reach = owner.getMinReach();
				if (!owner.isTouching(target)) {
					return tile;
				} else {
					  Log.v("BARTER", owner.label + ": команда " 
							  + game.getString(id)
							  + " c " + target.label + " отдать " 
							  + game.getString(tile.value) + " в наличии" + item.amount);
					}	
			}

			// Passes the item id and the slot, which is the count choice.
			owner.setAction(id, target, tile.value, tile.slot);
		}
		return tile;
	}
}
