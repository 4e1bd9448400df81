/*
 * Runs a level whose goal rests on the single flower that onStart creates and stores in a field.
 * isGoalReached reads that flower's getCount, but isLost counts flowers through game.countUnits.
 * setUp shows the banner, calls onStart, sets the first label fill, turns rain and wind on and
 * fills hiddenIds. onMove spawns one cow and one sheep into ObjectManager.activeObjects at fixed
 * moves and sets scripted helper lines up to move 250.
 */
package app.level;

import com.zaldelia.lifecode.R;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

import app.engine.GameEngine;
import app.engine.Level;
import app.engine.ObjectManager;
import app.engine.Actor;
import app.entity.Cow;
import app.entity.Flower;
import app.entity.Sheep;
import app.level.objects.TalkingHelper;

public class FlowerWateringTask extends Level {

	/**
	 * A flower type of 15 or more completes the level. The fill is type / 15, so 6 gives 0.4.
	 */
	private final int flowerGoal = 15;

	public FlowerWateringTask() {
		super(R.string.lvl7task);
		counters.put(game.getString(R.string.flower), 20);
		counters.put(game.getString(R.string.grass), 5);
		counters.put(game.getString(R.string.tree), 1);
	}

	@Override
	public boolean isLost() {
		// Lost when no flowers are counted.
		return game.countUnits(R.string.flower) == 0;
	}

	@Override
	public boolean isGoalReached() {
		// This reads the stored flower rather than counting flowers in the world. onStart, which
		// setUp calls, must run first, or this throws NullPointerException.
		final float value = flower.getCount();
		game.labelSprite.setFill(value / flowerGoal);
		// The label is activated here as well as in setUp, so it becomes active again on the next
		// goal check if anything deactivates it.
		if (!game.labelSprite.active)
			game.labelSprite.activate();
		return value >= flowerGoal;
	}

	/**
	 * Each onStart call replaces this reference, so the goal always follows the most recently
	 * created flower.
	 */
	private Flower flower;

	@Override
	public void onStart(final CopyOnWriteArrayList<Actor> objects) {
		// The offset rule is the same as in the other levels: -10.8 for
		// ObjectManager.secondaryObjects, 0 otherwise.
		final float offset = (ObjectManager.secondaryObjects == objects) ? -10.8f : 0;
		flower = new Flower(4, 3);
		flower.setPosX(offset);
		flower.setPosY(-0.8f);
		objects.add(flower);
	}

	@Override
	public int[] getGoalTiles() {
		return new int[] {
				R.string.eat,
				R.string.move,
				R.string.sleep,
				R.string.ifsee,
				R.string.find,
				R.string.approach,
				R.string.runaway,
				R.string.ifintouch,
				R.string.attack
		};
	}

	@Override
	protected HashSet<Integer> getHiddenIds() {
		return null;
	}

	@Override
	protected int[] getLayout() {
		return new int[] { R.string.flower };
	}

	@Override
	public int getTipId() {
		return R.string.idea_watertuk;
	}

	@Override
	public void onMove(final int move) {
		if (move == 900) {
			// Exact matches spawn one cow at move 900 and one sheep at move 1300. They go into
			// activeObjects with no offset.
			final Cow cow = Cow.spawnAt(-2f, -1f, ObjectManager.activeObjects);
			cow.setPosY(-0.5f);
			// As with the starting cows in CowHerdTask, the new cow's food is set to
			// hungerThreshold and its cooldown to half of maxCooldown.
			cow.food = cow.hungerThreshold;
			cow.cooldown = cow.maxCooldown / 2;
		}

		if (move == 1300) {
			final Sheep sheep = Sheep.spawnIn(0f, -2f, ObjectManager.activeObjects);
			sheep.setPosY(-1f);
			sheep.food = sheep.hungerThreshold;
			sheep.cooldown = sheep.maxCooldown / 2;
		}

		// Past move 350 the text is cleared on every move. All scripted cases below are 250 or
		// lower, so nothing refills it.
		if (move > 350) {
			TalkingHelper.selectedTextId = 0;
			// closeSprite is deactivated again on every move past 350.
			game.closeSprite.deactivate();
		}

		int say = 0;
		switch (move) {
		case 4:
			say = R.string.lvl7_say3;
			break;
		case 80:
			say = R.string.lvl7_say4;
			break;
		case 140:
			say = R.string.lvl7_say5;
			break;
		case 170:
			say = R.string.lvl7_say6;
			break;
		case 250:
			say = R.string.lvl7_say7;
			break;
		// Other moves leave the current text unchanged.
		default:
			return;
		}
		// This is reached only for the five listed moves, since every other move returns from the
		// default branch.
		TalkingHelper.selectedTextId = say;
	}

	@Override
	public boolean setUp() {
		GameEngine.showHints = true;
		game.bannerSprite.visible = true;
		game.bannerSprite.activate();
		onStart(game.world.getObjects());
		game.overlaySprite.visible = false;
		game.dayProgress = 100;
		game.spawnsEnabled = true;
		game.extraRules = false;
		// At 100000, the limit is a hundred times the 1000 used by MeatHuntTask and
		// SheepGuardTask.
		game.timeLimit = 100000;
		game.topPanel.visible = false;
		game.anchorSprite.visible = false;
		game.bottomSprite.visible = false;
		// The cast keeps the division fractional, so a count of 3 gives a fill of 0.2.
		game.labelSprite.setFill(flower.getCount() / (float) flowerGoal);
		game.labelSprite.activate();
		game.leftPanel.visible = false;
		game.extraSprite.visible = false;
		game.rainEnabled.enabled = true;
		game.windEnabled = true;
		// bottomSprite was set to false above, and this later assignment of true is the one that
		// holds.
		game.bottomSprite.visible = true;
		game.rightPanel.visible = false;

		// Seven kinds are added to the inherited hiddenIds set, even though getHiddenIds returns
		// null.
		hiddenIds.add(R.string.grass);
		hiddenIds.add(R.string.flower);
		hiddenIds.add(R.string.mushroom);
		hiddenIds.add(R.string.meat);
		hiddenIds.add(R.string.cow);
		hiddenIds.add(R.string.wolf);
		hiddenIds.add(R.string.sheep);

		return true;
	}

	@Override
	public void playRandomSound() {
		// About half of the calls play the ambient sound, and the rest play nothing.
		if (Math.random() < 0.5) {
			game.playAmbient();
		}
	}
}
