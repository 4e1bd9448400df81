/*
 * Sets up and scripts a tutorial level in which a hunter carries milk and mushroom items and its
 * own program is moved into a separate function that the root zone calls. setUp runs onStart on
 * the world's objects, hides ids and configures the screen, hint and camera. While the hunter is
 * hovered and input is unlocked, onTick inspects the zone that is currently running and picks
 * helper text. It sets finished when an ifhungry tile sits inside an ifhaveitem tile. onMove then
 * switches from move-numbered text to text based on which items remain, and after move 660 it
 * ticks the game timer on every move.
 */
package app.level;

import com.zaldelia.lifecode.R;

import app.engine.GameEngine;
import app.engine.Herd;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Hunter;
import app.items.MilkItem;
import app.items.MushroomItem;
import app.level.objects.RotatingArm;
import app.level.objects.TalkingHelper;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class Level13Task extends Level
{
	public Level13Task()
	{
		super(R.string.lvl13task);
	}
	
	/**
	 * Set by onTick when the program is accepted, read by onMove and reset in setUp.
	 */
	private boolean finished;
	private Hunter hunter;
	/**
	 * Counts the ticks spent on the timed hints while the running zone's ifhaveitem tile is not an
	 * exit; reset in setUp.
	 */
	private int timer;

	@Override
	public boolean isLost()
	{
		// Lost only when the hunter is both removed and depleted.
		return (hunter != null && hunter.isRemoved() && hunter.isDepleted());
	}

	@Override
	public boolean isGoalReached()
	{
		// Won as soon as the not-yet-depleted hunter lacks milk or a mushroom item; onStart
		// gives 2 milk and 3 mushrooms.
		return (hunter != null && !hunter.isDepleted() && 
				((hunter.findItem(R.string.milk, 1) == null ||
						hunter.findItem(R.string.mushroomitem, 1) == null)));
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
		hunter = Hunter.spawnHunterInList(offset + 3.2f, 2.1f, objects);
		// The hunter starts at its hunger threshold.
		hunter.food = hunter.hungerThreshold;
		// the hunter's original program moves into a separate function called from the emptied root zone
		Herd survivalFunc = new Herd(0, game.getString(R.string.survivefuncname));
		// The items are copied before the root list is cleared, which would otherwise leave
		// nothing to copy; the new zone is owned by the hunter.
		survivalFunc.copyItems(hunter.getRootZone().getItems());
		survivalFunc.owner = hunter;
		hunter.getRootZone().getItems().clear();
		// A puzzlefunc tile pointing at the new zone becomes the root zone's only tile, so running
		// the root runs the moved program.
		Tile useFunc = new Tile(R.string.puzzlefunc);
		useFunc.kind = survivalFunc;
		useFunc.value = R.string.player;
		useFunc.slot = 0;
		hunter.getRootZone().addItem(useFunc);
		// Registered in the hunter's zones so it can run as currentZone, which onTick compares
		// with the root.
		hunter.getZones().add(survivalFunc);
		// Adds two milk and three mushroom items; isGoalReached is met once either kind is gone,
		// and onMove checks these counts for its final text.
		hunter.addItem(new MilkItem());
		hunter.addItem(new MilkItem());
		hunter.addItem(new MushroomItem());
		hunter.addItem(new MushroomItem());
		hunter.addItem(new MushroomItem());
		hunter.setPosX(offset);
		hunter.setPosY(-0.7f);
	}

	@Override
	public int getCounter(int id)
	{
		return 11111111;
	}

	@Override
	public int[] getGoalTiles()
	{
		return new int[] {R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach, R.string.runaway, R.string.ifintouch, R.string.attack, R.string.random, R.string.puzzlefunc, R.string.explore, R.string.iffatigue, R.string.use, R.string.useitem, R.string.ifhaveitem};
	}

	@Override
	protected HashSet<Integer> getHiddenIds()
	{
		HashSet<Integer> result = new HashSet<Integer>();
		result.add(R.string.useitem);
		result.add(R.string.ifhaveitem);
		return result;
	}
	
	@Override
	protected int[] getLayout()
	{
		return null;
	}

	@Override
	public int getTipId() 
	{
		return R.string.notip;
	}

	
	@Override
	protected void onTick(int time)
	{
		if (game.hoveredSprite == hunter && !game.inputLocked)
		{
			Herd allBranch = hunter.getRootZone();
			Herd runningBranch = hunter.currentZone;
			int text = 0;
			// While the root zone itself is running, the called function has not been entered.
			if (allBranch == runningBranch)
			{
				 text = R.string.lvl13_say4;
			}
			else
			{
				Tile h = runningBranch.findById(R.string.ifhaveitem);
				if (h == null)
				{
					text = R.string.lvl13_say5;
				}
				else
				if (!h.isExit)
				{
					// Timed hints: ticks 0-79 show say6, 80-169 say7, 170-229 say8 and 230-299
					// say9, and from 300 on the text is left unchanged. The early return skips the
					// shared assignment below.
					if (timer < 80)
					{
						TalkingHelper.selectedTextId = R.string.lvl13_say6;
					}
					else
						if (timer < 170)
						{
							TalkingHelper.selectedTextId = R.string.lvl13_say7;
						}
						else
							if (timer < 230)
							{
								TalkingHelper.selectedTextId = R.string.lvl13_say8;
							}
							else
								if (timer < 300)
								{
									TalkingHelper.selectedTextId = R.string.lvl13_say9;
								} 
					timer++;
					return;
				}
				else
				{
					if (runningBranch.findById(R.string.useitem) == null)
					{
						text = R.string.lvl13_say10;
					}
					else
					{
						// Accepted only when an ifhungry tile is nested directly under an
						// ifhaveitem tile; otherwise say11 is shown.
						h = runningBranch.findById(R.string.ifhungry);
						if (h != null && h.parent != null && h.parent.typeInfo.id == R.string.ifhaveitem)
						{
							TalkingHelper.selectedTextId = R.string.gotovo_jmi_galky;
							finished = true;
							return;
						}
						else
							text = R.string.lvl13_say11;
					}
				}
			}
			TalkingHelper.selectedTextId = text;
		}
	}
	

	@Override
	public void onMove(int moveN)
	{
		if (finished)
		{
			int text;
			// After finishing, shows say12 when findItem(milk, 2) gives null, say13 when mushrooms
			// are absent or fewer than 3, and otherwise ponabludaem.
			if (hunter.findItem(R.string.milk, 2) == null)
			{
				text = R.string.lvl13_say12;
			}
			else
				if (hunter.findItem(R.string.mushroomitem, 1) == null || hunter.findItem(R.string.mushroomitem, 1).amount < 3)
				{
					text = R.string.lvl13_say13;
				}
				else
					text = R.string.ponabludaem;
			TalkingHelper.selectedTextId = text;
		}
		else
		{
			switch (moveN)
			{
				case 130:
					game.hintSprite.deactivate();
					TalkingHelper.selectedTextId = R.string.lvl13_say3;
					break;
				case 4:
					TalkingHelper.selectedTextId = R.string.lvl13_say1;
					break;
				case 60:
					game.hintSprite.activate();
					// Move 60 points the hint at the hunter and selects it; move 130 hides the
					// hint again.
					game.selectTarget(hunter);
					TalkingHelper.selectedTextId = R.string.lvl13_say2;
					break;
			}
		}
		// Runs whether or not finished is set, so after move 660 each move hides the hint, clears
		// any text set above and ticks the game timer.
		if (moveN > 660)
		{
			game.hintSprite.deactivate();
			TalkingHelper.selectedTextId = 0;
			game.gameTimer.tick();
		}
	}

	@Override
	public boolean setUp()
	{
		GameEngine.tutorialMode = true;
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
		// Besides the creature ids above, these hide the item kinds that the hunter carries.
		hiddenIds.add(R.string.mushroomitem);
		hiddenIds.add(R.string.milk);
		finished = false;
		timer = 0;
		// The hint sits 0.4 to the left of and 1 below the main sprite, rotated by -30.
		game.hintSprite.setPositionAndRotation(game.mainSprite.posX - 0.4f, game.mainSprite.posY - 1f, -30);
		game.toolbarSprite.visible = false;
		RotatingArm.turnEnabled = false;
		game.cameraLimitX = 290;
		game.cameraLimitY = 330;
		game.mainSprite.visible = true;
		game.statusSprite.visible = false;
		game.foodSprite.visible = false;
		game.waterSprite.visible = false;
		return true;
	}
}
