/*
 * Sets up and scripts a tutorial level that places a cow, a mushroom, grass and a hunter with an
 * empty program, then guides the player with helper text. setUp calls onStart on the world's
 * object list, hides many tile ids and configures the screen. onStart can also be given the
 * secondary list, which shifts everything left. While the hunter is hovered, onTick checks the
 * hunter's root zone for the wanted tiles and sets done once they are found. onMove shows scripted
 * text by move number, or a fixed closing line once done is set.
 */
package app.level;

import com.zaldelia.lifecode.R;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Cow;
import app.entity.Grass;
import app.entity.Hunter;
import app.entity.Mushroom;
import app.level.objects.TalkingHelper;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class Level12Task extends Level
{
	public Level12Task()
	{
		super(R.string.lvl12task);
		isEnabled = true;
		// The counter map is keyed by the cow's display string, not by its resource id.
		counters.put(game.getString(R.string.cow), 3);
	}
	
	/**
	 * Set by onTick once the hunter's program matches and reset by setUp; while set, onMove shows
	 * the closing line.
	 */
	private boolean done;
	/**
	 * The hunter spawned by the last onStart call; it is null until then, so isLost and
	 * isGoalReached return false before setup.
	 */
	private Hunter hunter;



	/**
	 * The level is lost only once the hunter is depleted.
	 */
	@Override
	public boolean isLost()
	{
		return (hunter != null && hunter.isDepleted());
	}

	/**
	 * Won while the hunter is not yet depleted and either carries both milk (findItem with 2)
	 * and a mushroom item, or has no free capacity left.
	 */
	@Override
	public boolean isGoalReached()
	{
		return (hunter != null && !hunter.isDepleted() && 
				((hunter.findItem(R.string.milk, 2) != null &&
				 hunter.findItem(R.string.mushroomitem, 1) != null) ||
				hunter.getFreeCapacity() == 0));
	}


	@Override
	public void onStart(CopyOnWriteArrayList<Actor> objects)
	{
		// objects of the secondary list are placed further to the left
		float offset = 0;
		if (ObjectManager.secondaryObjects == objects)
		{
			offset = -10.8f;
		}
		Mushroom.spawnInto(offset - 2, -0.6f, objects);
		Cow cow = Cow.spawnAt(offset - 3, -0.6f, objects);
		// Fills the cow's food up to its hunger threshold at the start.
		cow.food = cow.hungerThreshold;
		hunter = Hunter.spawnHunterInList(offset + 5, 1, objects);
		// The hunter starts with an empty program, which onTick inspects as the player builds it.
		hunter.getRootZone().getItems().clear();
		// Positions are set again after spawning, so the cow ends at y -0.5 rather than its spawn
		// y of -0.6, and the hunter moves from x offset+5 to offset+1.
		cow.setPosX(offset - 3);
		cow.setPosY(-0.5f);
		hunter.setPosX(offset + 1);
		hunter.setPosY(-0.6f);
		// Placed from the cow's final position, so it must follow the setPos calls; with offset
		// 0 the grass lands at (-2.6, -1.1).
		Grass grass = new Grass(cow.getPosX()+0.4f, cow.getPosY() - 0.6f);
		objects.add(grass);
	}

	@Override
	public int getCounter(int id)
	{
		return 11111111;
	}

	@Override
	public int[] getGoalTiles()
	{
		return new int[] {R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach, R.string.runaway, R.string.ifintouch, R.string.attack, R.string.random, R.string.puzzlefunc, R.string.explore, R.string.iffatigue, R.string.use};
	}

	@Override
	protected HashSet<Integer> getHiddenIds()
	{
		HashSet<Integer> result = new HashSet<Integer>();
		result.add(R.string.use);
		return result;
	}
	
	@Override
	protected int[] getLayout()
	{
		return new int[] {R.string.blowfly};
	}

	@Override
	public int getTipId() 
	{
		// Returns the notip string id, not a count; setUp compares against it to hide the
		// menu.
		return R.string.notip;
	}

	
	@Override
	protected void onTick(int time)
	{
		Actor hovered = game.hoveredSprite;
		if (hovered == hunter)
		{
			Herd mainBranch = hunter.getRootZone();
			// The full check needs more than 6 tiles; when it fails, control falls through to the
			// size checks below, so 7 tiles without the mushroom branch still show lvl12_part2.
			if (mainBranch.getItems().size() > 6)
			{
				if (mainBranch.findById(R.string.random) != null &&
						mainBranch.findByIdAndVariant(R.string.ifintouch, R.string.cow) != null &&
						mainBranch.findById(R.string.use) != null &&
						mainBranch.findById(R.string.approach) != null)
				{
					// The ifintouch-mushroom tile must hold an approach tile that is attached to a
					// parent.
					Tile m = mainBranch.findByIdAndVariant(R.string.ifintouch, R.string.mushroom);
					if (m != null)
					{
						m = m.findByType(R.string.approach);
						if (m != null && m.parent != null)
						{
							TalkingHelper.selectedTextId = R.string.gotovo_jmi_galky;
							done = true;
							return;
						}
					}
				}
			}
			// For example, 5 tiles show lvl12_part2, while 2 tiles show lvl12_say3 only once time
			// passes 4.
			if (mainBranch.getItems().size() > 3)
			{
				TalkingHelper.selectedTextId = R.string.lvl12_part2;
			}
			else
			if (time > 4)
			{
				TalkingHelper.selectedTextId = R.string.lvl12_say3;
			}
		}
	}
	
	@Override
	public void onMove(int moveN)
	{
		int text = 0;
		// Once done, every move sets lvl12_say4, replacing the scripted texts.
		if (done)
		{
			text = R.string.lvl12_say4;
		}
		else
		{
			switch (moveN)
			{
				case 140:
					text = R.string.goinhead;
					break;
				case 50:
					text = R.string.lvl12_say2;
					break;
				case 4:
					text = R.string.lvl12_say1;
					break;
				case 250:
					// Move 250 ticks the game timer, and since text stays 0, it also clears the
					// helper text.
					game.gameTimer.tick();
					break;
				default:
					// other moves leave the current text unchanged
					return;
			}
		}
		TalkingHelper.selectedTextId = text;
	}

	@Override
	public boolean setUp()
	{
		GameEngine.tutorialMode = true;
		// Objects are spawned before the hidden ids and screen flags are set.
		onStart(game.world.getObjects());
		hiddenIds.add(R.string.up);
		hiddenIds.add(R.string.down);
		hiddenIds.add(R.string.left);
		hiddenIds.add(R.string.right);
		hiddenIds.add(R.string.grass);
		hiddenIds.add(R.string.mushroom);
		hiddenIds.add(R.string.meat);
		hiddenIds.add(R.string.cow);
		hiddenIds.add(R.string.wolf);
		hiddenIds.add(R.string.hedgehog);
		hiddenIds.add(R.string.sheep);
		hiddenIds.add(R.string.noknown);
		hiddenIds.add(R.string.lowknown);
		hiddenIds.add(R.string.allknown);
		// Reset so that a replay starts with the scripted texts rather than the closing line.
		done = false;
		game.toolbarSprite.visible = false;
		// Always false here, because getTipId returns notip.
		game.menuSprite.visible = (getTipId() != R.string.notip);
		game.cameraLimitX = 220;
		game.showGrid = false;
		game.cameraLimitY = 250;
		game.mainSprite.visible = true;
		game.statusSprite.visible = false;
		game.foodSprite.visible = false;
		game.waterSprite.visible = false;
		game.showTopBar = true;
		game.showBottomBar = true;
		return true;
	}


}
