/*
 * Stages a barter lesson between two hunters. The first starts with eight mushroom items. The
 * second starts with six milk items and a rebuilt chain for hunger, fatigue and using a cow. setUp
 * places the scene through onStart. onTick then reads the second hunter's current zone on each
 * tick to pick a prompt, and raises barterDone and finished as the player adds the expected tiles.
 * onMove shows timed prompts and completes the level some ticks after finished is set.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.creature.LearningCreature;
import app.engine.Herd;
import app.engine.Level;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Cow;
import app.entity.Grass;
import app.entity.Hunter;
import app.items.MilkItem;
import app.items.MushroomItem;
import app.level.objects.TalkingHelper;
import app.condition.ConditionNode;

public class Level15Quest extends Level
{
	private int tickCount;
	/**
	 * barterDone latches once the second hunter's ifhaveitem milk tile has a parent. onTick never
	 * clears it; only setUp resets it.
	 */
	private boolean finished, barterDone;
	private int startTime;
	private Hunter firstNpc;
	private Hunter secondNpc;

	public Level15Quest()
	{
		super(R.string.lvl15task);

		counters.put(game.getString(R.string.cow), 2);
		counters.put(game.getString(R.string.wolf), 2);
		counters.put(game.getString(R.string.dog), 2);
		counters.put(game.getString(R.string.sheep), 2);
		counters.put(game.getString(R.string.hunter), 2);
		counters.put(game.getString(R.string.hedgehog), 2);
		counters.put(game.getString(R.string.chiken), 1);
		counters.put(game.getString(R.string.mushroom), 5);
		counters.put(game.getString(R.string.tree), 1);
		counters.put(game.getString(R.string.flower), 5);
		counters.put(game.getString(R.string.grass), 10);
	}

	/**
	 * Rebuilds the creature's root zone. Hunger's true link calls a survival zone filled with
	 * Hunter's default behaviours, and its false link leads to fatigue. Fatigue's true link leads
	 * to sleep; its false link leads to an ifsee check on target, which either approaches and then
	 * uses the target or searches for it.
	 */
	private void buildSurvivalChain(LearningCreature creature, int target, int resource, int approachTreeId)
	{
		Herd herd = creature.getRootZone();
		herd.clearItems();

		Herd brainHerd = new Herd(R.string.survival, game.getString(R.string.survival));
		brainHerd.copyItems(Hunter.copyBehaviors());
		// The survival zone is bound to the creature, and its current tile is set to the call tile
		// that points back at it through kind.
		brainHerd.attach(creature);

		ConditionNode hunger = new ConditionNode(R.string.ifhungry);
		herd.addItem(hunger);
		Tile survivalCall = new Tile(R.string.puzzlefunc);
		survivalCall.value = R.string.player;
		survivalCall.slot = 0;
		survivalCall.kind = brainHerd;
		brainHerd.current = survivalCall;
		hunger.link(survivalCall, Tile.Direction.jRIGHT, true);
		herd.addItem(survivalCall);

		ConditionNode fatigue = new ConditionNode(R.string.iffatigue);
		hunger.link(fatigue, Tile.Direction.jLEFT, false);
		herd.addItem(fatigue);

		Tile sleep = new Tile(R.string.sleep);
		fatigue.link(sleep, Tile.Direction.jUP, true);
		herd.addItem(sleep);

		ConditionNode seeTarget = new ConditionNode(R.string.ifsee);
		seeTarget.value = target;
		fatigue.link(seeTarget, Tile.Direction.jDOWN, false);
		herd.addItem(seeTarget);
		Tile approachTarget = new Tile(R.string.approach);
		seeTarget.link(approachTarget, Tile.Direction.jLEFT, true);
		herd.addItem(approachTarget);

		Tile useTarget = new Tile(R.string.use);
		approachTarget.attach(useTarget, Tile.Direction.jLEFT);
		herd.addItem(useTarget);


		Tile searchTarget = new Tile(R.string.find);
		seeTarget.link(searchTarget, Tile.Direction.jDOWN, false);
		herd.addItem(searchTarget);
	}

	@Override
	public boolean isLost()
	{
		// The level is lost as soon as either hunter exists and is depleted.
		if (firstNpc == null || !firstNpc.isDepleted())
			if (secondNpc == null || !secondNpc.isDepleted())
				return false;

		return true;
	}

	@Override
	public boolean isGoalReached()
	{
		// Won only when both NPCs are alive and both item lookups return a value.
		if (firstNpc != null && !firstNpc.isDepleted() && firstNpc.findItem(R.string.milk, 2) != null)
			if (secondNpc != null && !secondNpc.isDepleted() && secondNpc.findItem(R.string.mushroomitem, 8) != null)
				{
					return true;}
		return false;
	}

	@Override
	public void onStart(CopyOnWriteArrayList<Actor> objects)
	{
		// The shift is 0 for the main world list and -10.8 for game.world.secondaryObjects.
		float shift = game.world.secondaryObjects == objects ? -10.8f : 0;
		Actor cow = Cow.spawnAt(3.5f, 1.5f, objects);

		// The first hunter keeps whatever graph spawning gives it; only the second hunter is
		// passed to buildSurvivalChain.
		firstNpc = Hunter.spawnHunterInList(7.2f, 5.1f, objects);
		firstNpc.setLabel("Иван");
		firstNpc.addItem(new MushroomItem());
		firstNpc.addItem(new MushroomItem());
		firstNpc.addItem(new MushroomItem());
		firstNpc.addItem(new MushroomItem());
		firstNpc.addItem(new MushroomItem());
		firstNpc.addItem(new MushroomItem());
		firstNpc.addItem(new MushroomItem());
		firstNpc.addItem(new MushroomItem());

		secondNpc = Hunter.spawnHunterInList(3.2f, 3.1f, objects);
		secondNpc.setLabel("Петр");
		buildSurvivalChain(secondNpc, R.string.cow, R.string.milk, 4);
		secondNpc.addItem(new MilkItem());
		secondNpc.addItem(new MilkItem());
		secondNpc.addItem(new MilkItem());
		secondNpc.addItem(new MilkItem());
		secondNpc.addItem(new MilkItem());
		secondNpc.addItem(new MilkItem());

		// These final positions replace the spawn coordinates. With shift 0 the hunters stand at x
		// -1.5 and 1, and the cow shares the second hunter's x.
		firstNpc.setPosX(shift - 1.5f);
		firstNpc.setPosY(-0.3f);
		secondNpc.setPosX(shift + 1f);
		secondNpc.setPosY(-0.3f);

		cow.setPosX(shift + 1f);
		cow.setPosY(-0.5f);
		Actor grass = new Grass();
		grass.setPosX(shift);
		grass.setPosY(0);
		objects.add(grass);
	}

	@Override
	public int getCounter(int kind)
	{
		return 11111111;
	}

	@Override
	public int[] getGoalTiles()
	{
		return new int[] { R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach, R.string.runaway,
				R.string.ifintouch, R.string.attack, R.string.random, R.string.puzzlefunc, R.string.explore, R.string.iffatigue,
																											R.string.use, R.string.useitem, R.string.talk, R.string.barter_export, R.string.ifhaveitem };
	}

	@Override
	protected HashSet<Integer> getHiddenIds()
	{
		HashSet<Integer> array = new HashSet<>();
		// Both barter tiles are returned from this set; getGoalTiles lists only barter_export.
		array.add(R.string.barter_export);
		array.add(R.string.barter_import);
		return array;
	}

	@Override
	protected int[] getLayout()
	{
		return new int[] { R.string.milk };
	}

	@Override
	public int getTipId()
	{
		return R.string.notip;
	}

	@Override
	protected void onTick(int ticks)
	{
		int id = 0;
		// Prompts track only the second hunter; focusing anything else shows the not-this-one text
		// on every tick.
		if (game.focusedSprite != secondNpc)
			id = R.string.lvl15_notthishuman;
		else
		{
			if (ticks < 90)
				id = R.string.lvl15_say5;
			else
			{
				Tile cowCheck = secondNpc.currentZone.findByIdAndVariant(R.string.ifsee, R.string.cow);

				// Because && binds tighter than ||, this reads barterDone || (ticks > 125 && a
				// top-level ifsee cow tile exists). Once barterDone is set, the tick and cow
				// checks no longer gate the later steps.
				if (barterDone || ticks > 125 && cowCheck != null && cowCheck.parent == null)
				{
					if (secondNpc.currentZone.findByIdAndVariant(R.string.ifhaveitem, R.string.milk) == null)
					{
						id = R.string.lvl15_say8;
					}
					else
					{
						Tile barterCheck = secondNpc.currentZone.findByIdAndVariant(R.string.ifsee, R.string.forbarter);
						// The barter check must exist and hold both an approach tile and a
						// barter_export tile beneath it.
						if (barterCheck == null || barterCheck.findByType(R.string.approach) == null || barterCheck.findByType(R.string.barter_export) == null)
							id = R.string.lvl15_say9;
						else
						{
							// This repeats the ifhaveitem milk lookup above, so it is non-null
							// here; the test that matters is that the tile now sits under a
							// parent.
							Tile milkCheck = secondNpc.currentZone.findByIdAndVariant(R.string.ifhaveitem, R.string.milk);
							if (milkCheck != null && milkCheck.parent != null)
							{
								barterDone = true;
								// cowCheck can be null here when barterDone alone let the gate
								// pass.
								if (cowCheck == null || cowCheck.parent == null)
									id = R.string.lvl15_say10;
								else if (secondNpc.currentZone.findByIdAndVariant(R.string.ifsee, R.string.forbarter).findByType(R.string.find) != null)
								{
									finished = true;
									id = R.string.lvl15_say12;
								}
								else
									id = R.string.lvl15_say11;
							}
							else
								id = R.string.lvl15_say6;
						}
					}
				}
				else
					id = R.string.lvl15_say7;
			}
		}
		TalkingHelper.selectedTextId = id;
	}

	@Override
	public void onMove(int ticks)
	{
		int id = 0;
		if (finished)
		{
			// Zero marks an unrecorded start. Finishing at tick 150 keeps say12 up and completes
			// the level on tick 251.
			if (startTime == 0)
				startTime = ticks;
			id = R.string.lvl15_say12;
			if (startTime + 100 < ticks)
			{
				game.completeLevel();
				return;
			}
			TalkingHelper.selectedTextId = id;
			return;
		}
		switch (ticks)
		{
		case 4:
			id = R.string.lvl15_say1;
			break;
		case 40:
			id = R.string.lvl15_say2;
			break;
		case 130:
			id = R.string.goinhead;
			break;

		// When not finished, tick 200 completes the level regardless of the zone's contents.
		case 200:
			game.completeLevel();
			break;
		}
		// On other ticks id stays 0, so the text from onTick or from an earlier case stays up.
		if (id != 0)
			TalkingHelper.selectedTextId = id;
	}

	@Override
	public boolean setUp()
	{
		// Restarts the scene: spawns a fresh set of objects into the world list, hides tiles the
		// lesson does not use and resets the lesson's flags.
		game.tutorialMode = true;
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
		hiddenIds.add(R.string.fortalk);
		hiddenIds.add(R.string.forbarter);
		hiddenIds.add(R.string.mushroomitem);
		hiddenIds.add(R.string.milk);
		hiddenIds.add(R.string.anything);
		// The chained assignments reset both flags and both tick counters, so a replay starts with
		// barterDone cleared and a fresh startTime.
		finished = barterDone = false;
		tickCount = startTime = 0;
		// The day window runs from 140 to 285, and every stat panel is hidden for this lesson.
		game.dayStart = 140;
		game.dayEnd = 285;
		game.hungerPanel.visible = false;
		game.waterPanel.visible = false;
		game.statusPanel.visible = false;
		game.timePanel.visible = false;
		return true;
	}

}
