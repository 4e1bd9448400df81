/*
 * Sets up a tutorial scene with two hunters, a wolf and several animals and plants, gives each
 * creature a prebuilt behaviour graph, and then coaches the player through text prompts. setUp
 * calls onStart on the world list. onStart spawns the objects, wires their graphs through
 * buildQuestGraph or buildShortQuestGraph, and then moves each spawned object to a position
 * relative to a shift. onTick inspects the focused hunter's current zone, then either sets
 * TalkingHelper.selectedTextId or raises finished. onMove plays timed prompts and, once finished
 * is set, waits before calling game.completeLevel.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.Herd;
import app.engine.Level;
import app.engine.Actor;
import app.engine.Tile;
import app.entity.Cow;
import app.entity.Flower;
import app.entity.Grass;
import app.entity.Hedgehog;
import app.entity.Hunter;
import app.entity.Mushroom;
import app.entity.Sheep;
import app.entity.Wolf;
import app.level.objects.TalkingHelper;
import app.condition.ConditionNode;

public class Level14Quest extends Level
{
	private int tickCount;
	private boolean finished;
	/**
	 * startTime holds the tick at which onMove first sees finished, with zero meaning not yet
	 * recorded. waitCounter counts onTick calls while the primary hunter has focus, and drops back
	 * to zero when focus moves away or at tick 4.
	 */
	private int startTime, waitCounter;
	/**
	 * Both hunters are assigned in onStart and stay null until it runs; the null checks in isLost
	 * and isGoalReached cover that window.
	 */
	private Hunter primaryActor, secondaryActor;

	public Level14Quest()
	{
		super(R.string.lvl14task);

		// Keys are the localised names from game.getString, so the map is keyed by display text
		// rather than by resource id.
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
	 * Replaces the hunter's root zone with a fixed decision chain. Each ConditionNode takes one
	 * branch through its link with flag true and continues the chain through its link with flag
	 * false: fatigue, then dehydration, then hunger, then milk in the bag, then a visible cow,
	 * then the nested call. Clearing the root first keeps repeat calls from stacking tiles in the
	 * root, although each call adds one more nested zone to getZones.
	 */
	private void buildQuestGraph(Hunter primaryActor)
	{
		Herd root = primaryActor.getRootZone();
		root.getItems().clear();
		// sleep chain
		ConditionNode fatigue = new ConditionNode(R.string.iffatigue);
		root.addItem(fatigue);
		Tile sleep = new Tile(R.string.sleep);
		root.addItem(sleep);
		fatigue.link(sleep, Tile.Direction.jUP, true);
		// drink chain
		ConditionNode drinkIf = new ConditionNode(R.string.ifdehydrated);
		root.addItem(drinkIf);
		// Only fatigue's false link reaches the drink check, so a tired hunter never gets this
		// far.
		fatigue.link(drinkIf, Tile.Direction.jDOWN, false);
		ConditionNode seeWater = new ConditionNode(R.string.ifsee);
		seeWater.value = R.string.water;
		root.addItem(seeWater);
		drinkIf.link(seeWater, Tile.Direction.jRIGHT, true);
		Tile approach = new Tile(R.string.approach);
		root.addItem(approach);
		seeWater.link(approach, Tile.Direction.jRIGHT, true);
		Tile drink = new Tile(R.string.drink);
		root.addItem(drink);
		// attach takes no flag: drink hangs off the approach tile rather than off a condition, as
		// the action that follows it.
		approach.attach(drink, Tile.Direction.jRIGHT);
		Tile seek = new Tile(R.string.find);
		root.addItem(seek);
		seeWater.link(seek, Tile.Direction.jUP, false);

		// nested program run by the puzzle function tile
		Herd herd = new Herd(0, "выживаем");
		herd.owner = primaryActor;
		herd.copyItems(Hunter.copyBehaviors());
		primaryActor.getZones().add(herd);
		Tile survivalCall = new Tile(R.string.puzzlefunc);
		survivalCall.kind = herd;
		survivalCall.value = R.string.player;
		survivalCall.slot = 0;
		// The call tile is added to the root here but linked only at the end, from the cow check's
		// false link, so it is the last fallback of the hunger branch.
		root.addItem(survivalCall);

		ConditionNode hunger = new ConditionNode(R.string.ifhungry);
		root.addItem(hunger);
		drinkIf.link(hunger, Tile.Direction.jDOWN, false);
		ConditionNode haveMilk = new ConditionNode(R.string.ifhaveitem);
		haveMilk.value = R.string.milk;
		root.addItem(haveMilk);
		hunger.link(haveMilk, Tile.Direction.jRIGHT, true);

		Tile eatBack = new Tile(R.string.useitem);
		eatBack.value = R.string.inbag;
		eatBack.slot = R.string.milk;
		root.addItem(eatBack);
		haveMilk.link(eatBack, Tile.Direction.jRIGHT, true);

		ConditionNode seeCow = new ConditionNode(R.string.ifsee);
		seeCow.value = R.string.cow;
		root.addItem(seeCow);
		haveMilk.link(seeCow, Tile.Direction.jDOWN, false);
		Tile approachCow = new Tile(R.string.approach);
		approachCow.value = R.string.cow;
		root.addItem(approachCow);
		seeCow.link(approachCow, Tile.Direction.jLEFT, true);
		Tile milkCow = new Tile(R.string.use);
		milkCow.value = R.string.cow;
		root.addItem(milkCow);
		// Milking is attached to approaching the cow, so the two run as a pair when the cow check
		// is true.
		approachCow.attach(milkCow, Tile.Direction.jLEFT);

		seeCow.link(survivalCall, Tile.Direction.jRIGHT, false);
	}
	/**
	 * Builds the same sleep and drink chain as buildQuestGraph, but for a Wolf, and fills the
	 * nested zone from Wolf.copyBehaviorList. Hunger's true link goes straight to the nested call,
	 * and hunger gets no false link, so there is no milk or cow branch.
	 */
	private void buildShortQuestGraph(Wolf primaryActor)
	{
		Herd root = primaryActor.getRootZone();
		root.getItems().clear();
		// sleep chain
		ConditionNode fatigue = new ConditionNode(R.string.iffatigue);
		root.addItem(fatigue);
		Tile sleep = new Tile(R.string.sleep);
		root.addItem(sleep);
		fatigue.link(sleep, Tile.Direction.jUP, true);
		// drink chain
		ConditionNode drinkIf = new ConditionNode(R.string.ifdehydrated);
		root.addItem(drinkIf);
		fatigue.link(drinkIf, Tile.Direction.jDOWN, false);
		ConditionNode seeWater = new ConditionNode(R.string.ifsee);
		seeWater.value = R.string.water;
		root.addItem(seeWater);
		drinkIf.link(seeWater, Tile.Direction.jRIGHT, true);
		Tile approach = new Tile(R.string.approach);
		root.addItem(approach);
		seeWater.link(approach, Tile.Direction.jRIGHT, true);
		Tile drink = new Tile(R.string.drink);
		root.addItem(drink);
		approach.attach(drink, Tile.Direction.jRIGHT);
		Tile seek = new Tile(R.string.find);
		root.addItem(seek);
		seeWater.link(seek, Tile.Direction.jUP, false);

		// nested program run by the puzzle function tile
		Herd herd = new Herd(0, "выживаем");
		herd.owner = primaryActor;
		herd.copyItems(Wolf.copyBehaviorList());
		primaryActor.getZones().add(herd);
		Tile survivalCall = new Tile(R.string.puzzlefunc);
		survivalCall.kind = herd;
		survivalCall.value = R.string.player;
		survivalCall.slot = 0;
		root.addItem(survivalCall);

		ConditionNode hunger = new ConditionNode(R.string.ifhungry);
		root.addItem(hunger);
		drinkIf.link(hunger, Tile.Direction.jDOWN, false);
		hunger.link(survivalCall, Tile.Direction.jRIGHT, true);
	}

	@Override
	public boolean isLost()
	{
		// The loss is reported as soon as either hunter exists and is depleted. The result stays
		// false while each hunter is null or not depleted, for example before onStart.
		if (primaryActor == null || !primaryActor.isDepleted())
			if (secondaryActor == null || !secondaryActor.isDepleted())
				return false;
		return true;
	}

	@Override
	public boolean isGoalReached()
	{
		// Won only while the primary actor is alive, has a talk tile in its root zone and still
		// has pending work.
		if (primaryActor != null && !primaryActor.isDepleted() && primaryActor.getRootZone().findById(R.string.talk) != null)
			if (primaryActor.getPendingCount() > 0)
				return true;
		return false;
	}

	@Override
	public void onStart(CopyOnWriteArrayList<Actor> objects)
	{
		// The shift is -10.8 only when filling game.world.secondaryObjects, and 0 for any other
		// list, so the same layout can be placed offset along x.
		float shift = game.world.secondaryObjects == objects ? -10.8f : 0;

		Actor cow = Cow.spawnAt(12.5f, 1.5f, objects);
		Actor mushroom1 = Mushroom.spawnInto(12f, 8.1f, objects);
		Actor mushroom2 = Mushroom.spawnInto(11.7f, 8.4f, objects);
		Wolf wolf = Wolf.spawnWolf(4, 5f, objects);
		buildShortQuestGraph(wolf);
		Actor sheep = Sheep.spawnIn(2f, 1.1f, objects);
		Actor hedgehog = Hedgehog.spawn(10.5f, 8.3f, objects);

		Actor flower1 = Flower.spawnInto(4, 5f, objects);
		Actor flower2 = Flower.spawnInto(4, 1f, objects);

		primaryActor = Hunter.spawnHunterInList(11.2f, 2.1f, objects);
		buildQuestGraph(primaryActor);

		// The primary hunter gets observations about attacking cows and drinking water. The second
		// hunter gets observations about mushrooms, hedgehogs, sheep and wolves; attackPower is
		// read from each hunter after it has spawned.
		primaryActor.addObservation(R.string.attack, R.string.hp, 0, R.string.cow);
		primaryActor.addObservation(R.string.attack, R.string.targethp, primaryActor.attackPower, R.string.cow);
		primaryActor.addObservation(R.string.drink, R.string.hp, 0, R.string.water);
		primaryActor.addObservation(R.string.drink, R.string.dehydrated, 4, R.string.water);

		secondaryActor = Hunter.spawnHunterInList(4f, 6.5f, objects);
		buildQuestGraph(secondaryActor);
		secondaryActor.addObservation(R.string.eat, R.string.hp, 0, R.string.mushroom);
		secondaryActor.addObservation(R.string.eat, R.string.hungry, 1.5f, R.string.mushroom);
		secondaryActor.addObservation(R.string.attack, R.string.hp, 5, R.string.hedgehog);
		secondaryActor.addObservation(R.string.attack, R.string.targethp, 5, R.string.hedgehog);
		secondaryActor.addObservation(R.string.attack, R.string.hp, 0, R.string.sheep);
		secondaryActor.addObservation(R.string.attack, R.string.targethp, secondaryActor.attackPower, R.string.sheep);
		secondaryActor.addObservation(R.string.attack, R.string.hp, 10, R.string.wolf);
		secondaryActor.addObservation(R.string.attack, R.string.targethp, secondaryActor.attackPower, R.string.wolf);

		// renew positions

		cow.setPosX(shift - 4f);
		// The spawn coordinates passed to the factory methods are overwritten from here on, and
		// only these shift-relative positions remain.
		cow.setPosY(-0.7f);
		// The grass is created after the cow moves, so it uses the final position. With shift 0
		// the cow sits at (-4, -0.7) and the grass at (-3.6, -1.3).
		objects.add(new Grass(cow.getPosX() + 0.4f, cow.getPosY() - .6f));

		mushroom1.setPosX(shift + 2f);
		mushroom1.setPosY(-0.6f);
		mushroom2.setPosX(shift - 2.3f);
		mushroom2.setPosY(-0.8f);

		wolf.setPosX(shift - 1f);
		wolf.setPosY(-0.6f);
		sheep.setPosX(shift + 4f);
		sheep.setPosY(-0.7f);
		// With shift 0 the sheep ends at (4, -0.7), so its grass lands at (4.4, -1.3).
		objects.add(new Grass(sheep.getPosX() + 0.4f, sheep.getPosY() - .6f));

		hedgehog.setPosX(shift);
		hedgehog.setPosY(-0.8f);
		flower1.setPosX(shift - 2f);
		flower1.setPosY(-0.7f);
		flower2.setPosX(shift - 1f);
		flower2.setPosY(-0.4f);

		// In the secondary list the hunters land at x -13.8 and -7.8, three units either side of
		// the shift.
		primaryActor.setPosX(shift - 3f);
		primaryActor.setPosY(-0.3f);
		secondaryActor.setPosX(shift + 3f);
		secondaryActor.setPosY(-0.3f);
	}

	@Override
	public int getCounter(int kind)
	{
		// Every kind gets the same constant; the counters map filled in the constructor is not
		// consulted here.
		return 11111111;
	}

	@Override
	public int[] getGoalTiles()
	{
		return new int[] { R.string.eat, R.string.move, R.string.sleep, R.string.ifsee, R.string.find, R.string.approach, R.string.runaway,
				R.string.ifintouch, R.string.attack, R.string.random, R.string.puzzlefunc, R.string.explore, R.string.iffatigue,
																											R.string.use, R.string.useitem, R.string.talk };
	}

	@Override
	protected HashSet<Integer> getHiddenIds()
	{
		HashSet<Integer> array = new HashSet<>();
		array.add(R.string.talk);
		return array;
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
	protected void onTick(int ticks)
	{
		int id = 0;
		if (primaryActor == game.focusedSprite)
		{
			// The counter is compared before it is incremented, so calls 0 to 49 show say6, and
			// the 51st focused call is the first to inspect the zone.
			if (waitCounter++ < 50)
				id = R.string.lvl14_say6;
			else
			{
				Tile hungerCheck = primaryActor.currentZone.findById(R.string.ifhungry);
				Tile talkCheck = primaryActor.currentZone.findByIdAndVariant(R.string.ifsee, R.string.fortalk);
				// Progress requires an ifsee tile with the fortalk variant placed under the
				// ifhungry tile. That tile then needs both approach and talk beneath it, and
				// finally a find tile, before the lesson counts as finished.
				if (talkCheck != null && talkCheck.parent == hungerCheck)
				{
					if (talkCheck.findByType(R.string.approach) == null || talkCheck.findByType(R.string.talk) == null)
						id = R.string.lvl14_say8;
					else
						if (talkCheck.findByType(R.string.find) != null)
						{
							finished = true;
							TalkingHelper.selectedTextId = R.string.gotovo_jmi_galky;
							// Returning here skips the final assignment, which would otherwise
							// overwrite the done text with 0.
							return;
						}
						else
							id = R.string.lvl14_say9;
				}
				else
					id = R.string.lvl14_say7;
			}
		}
		else
		{
			{
				// Focusing anything else restarts the 50-call wait, so returning to the primary
				// hunter shows say6 again first.
				waitCounter = 0;
				id = R.string.lvl14_say11;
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
			// The first finished call stores the tick, and later calls keep say10 up until more
			// than 80 ticks have passed: finishing at tick 300 completes the level on tick 381.
			if (startTime == 0)
				startTime = ticks;
			id = R.string.lvl14_say10;
			if (startTime + 80 < ticks)
			{
				TalkingHelper.selectedTextId = 0;
				game.completeLevel();
				return;
			}
			TalkingHelper.selectedTextId = id;
			return;
		}
		switch (ticks)
		{
		case 4:
		{
			TalkingHelper.selectedTextId = R.string.lvl14_say1;
			// Tick 4 writes the text directly and returns. It also resets waitCounter, so the wait
			// in onTick starts counting from the first prompt.
			waitCounter = 0;
			return;
		}
		case 40:
			id = R.string.lvl14_say2;
			break;
		case 80:
			id = R.string.lvl14_say3;
			break;
		case 125:
			id = R.string.lvl14_say4;
			break;
		case 170:
			id = R.string.lvl14_say5;
			break;
		case 210:
			id = R.string.lvl14_say11;
			break;
		// When not finished, tick 400 completes the level regardless of the zone's contents.
		case 400:
			TalkingHelper.selectedTextId = 0;
			game.completeLevel();
			break;
		}
		// On other ticks id stays 0, so the text set by onTick or by an earlier case stays on
		// screen.
		if (id != 0)
			TalkingHelper.selectedTextId = id;
	}

	@Override
	public boolean setUp()
	{
		// Scene objects come from onStart on the main world list, so the shift there is 0.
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
		hiddenIds.add(R.string.mushroomitem);
		hiddenIds.add(R.string.milk);
		hiddenIds.add(R.string.anything);
		finished = false;
		tickCount = 0;
		// The hint panel stays visible while the hunger, water, status and time panels are hidden;
		// the day window starts at 90 and ends at the game default.
		game.dayStart = 90;
		game.dayEnd = game.defaultDayEnd;
		game.hintPanel.visible = true;
		game.hungerPanel.visible = false;
		game.waterPanel.visible = false;
		game.statusPanel.visible = false;
		game.timePanel.visible = false;
		return true;
	}

}
