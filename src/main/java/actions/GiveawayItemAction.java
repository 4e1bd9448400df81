/*
 * Implements giving away one unit of an item. The tile's value is chosen from the item ids in the
 * owner's inventory, and that set is empty when there is no inventory. When run, one unit passes
 * to the target only if the owner holds the item and is touching a given target.
 */
package actions;

import app.engine.Animal;
import app.engine.Item;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Creature;
import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class GiveawayItemAction extends Animal {
	
	public GiveawayItemAction() {
		super(R.string.giveawayitem);
		randomizable = true;
		imageIdBase = R.drawable.giveawayitem;
	}


	@Override
	public Set<Integer> valueChoices(Tile tile) {
		Set<Integer> result = new HashSet<Integer>();
		LinkedHashSet<Item> inventory = tile.board.owner.inventory;
		if (inventory != null) {
			for (Item item : inventory) {
				result.add(item.getItemId());
			}
		}
		return result;
	}

	@Override
	public void onChoose(Tile tile, int step) {
		
	}

	@Override
	public Tile execute(Creature owner, Tile tile, Actor target) {
		Item item = owner.findItem(tile.value, 1);
		// All three conditions must hold; otherwise nothing is given and the tile is returned.
		if ((item != null)&&(target != null)&&(owner.isTouching(target))){
			owner.giveItem(target, 1, item);
		} 
		return tile;
	}
	
}
